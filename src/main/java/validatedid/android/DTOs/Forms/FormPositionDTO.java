/*
 * Plain data holder for where a form element is placed: page, x and y coordinates, width and an
 * anchor string.
 */
package validatedid.android.DTOs.Forms;

public class FormPositionDTO
{
    public int Page;
    public int PosX;
    public int PosY;
    public int SizeX;
    public String Anchor;
}
