/*
 * Top-level form data: a font layout, a display string and the list of sections.
 */
package validatedid.android.DTOs.Forms;

import java.util.List;

public class FormDTO
{
    public FormLayoutDTO Layout;
    public String FormDisplay;
    public List<FormSectionDTO> Sections;
}
