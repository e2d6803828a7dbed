/*
 * Pairs a piece of text with its position on the form; titles and text box responses use this
 * type.
 */
package validatedid.android.DTOs.Forms;

public class FormTitleDTO
{
    public String Text;
    public FormPositionDTO Position;
}
