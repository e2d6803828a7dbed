/*
 * Plain data holder for one form check box: its id, title, display condition and ticked state.
 */
package validatedid.android.DTOs.Forms;

public class FormCheckBoxDTO
{
    public String Id;
    public FormTitleDTO Title;
    public FormConditionDTO Condition;
    public boolean Response;
}
