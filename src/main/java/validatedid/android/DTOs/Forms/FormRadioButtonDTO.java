/*
 * Plain data holder for one radio button group: id, title, condition, its choices and the selected
 * choice as an integer.
 */
package validatedid.android.DTOs.Forms;

import java.util.List;

public class FormRadioButtonDTO
{
    public String Id;
    public FormTitleDTO Title;
    public FormConditionDTO Condition;
    public List<FormRadioButtonChoiceDTO> Choices;
    public int SelectedChoice;
}
