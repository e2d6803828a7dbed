/*
 * Plain data holder for one radio button choice, which has only a title.
 */
package validatedid.android.DTOs.Forms;

public class FormRadioButtonChoiceDTO
{
    public FormTitleDTO Title;
}
