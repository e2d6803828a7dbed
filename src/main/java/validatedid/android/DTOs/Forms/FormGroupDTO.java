/*
 * One titled group of form controls, keeping check boxes, text boxes and radio buttons in separate
 * lists.
 */
package validatedid.android.DTOs.Forms;

import java.util.List;

public class FormGroupDTO
{
    public FormTitleDTO Title;
    public List<FormCheckBoxDTO> CheckBoxes;
    public List<FormTextBoxDTO> TextBoxes;
    public List<FormRadioButtonDTO> RadioButtons;
}
