/*
 * Plain data holder for a form's font family and font size, both kept as strings.
 */
package validatedid.android.DTOs.Forms;

public class FormLayoutDTO
{
    public String FontFamily;
    public String FontSize;
}
