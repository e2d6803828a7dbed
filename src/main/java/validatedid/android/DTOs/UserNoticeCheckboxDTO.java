/*
 * Holds the text shown for a checkbox notice.
 */
package validatedid.android.DTOs;

public class UserNoticeCheckboxDTO {
    public String Text;
}
