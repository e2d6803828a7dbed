/*
 * Holds the index of the chosen option in a single-choice notice.
 */
package validatedid.android.DTOs;

public class UserNoticeRadioButtonSingleChoiceAnswerDTO {
    public int SelectedChoiceNumber;
}
