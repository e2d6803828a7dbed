/*
 * Plain data holder for one form text box: id, title, response text, condition and a maximum line
 * count.
 */
package validatedid.android.DTOs.Forms;

public class FormTextBoxDTO
{
    public String Id;
    public FormTitleDTO Title;
    public FormTitleDTO Response;
    public FormConditionDTO Condition;
    public int MaxLines;
}
