/*
 * A form section, which is only a list of groups.
 */
package validatedid.android.DTOs.Forms;

import java.util.List;

public class FormSectionDTO
{
    public List<FormGroupDTO> Groups;
}
