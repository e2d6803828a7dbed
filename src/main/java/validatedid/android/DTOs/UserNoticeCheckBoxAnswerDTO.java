/*
 * Holds a checkbox notice answer as one selected flag.
 */
package validatedid.android.DTOs;

public class UserNoticeCheckBoxAnswerDTO {
    public boolean Selected;
}
