/*
 * Holds the option strings offered by a single-choice notice.
 */
package validatedid.android.DTOs;

public class UserNoticeRadioButtonSingleChoiceDTO {
    public String[] Choice;
}
