/*
 * Places a signature box by page, X/Y position and size, with an anchor and field name.
 */
package validatedid.android.DTOs;

public class VisibleDTO {
    public int Page;
    public int PosX;
    public int PosY;
    public int SizeX;
    public int SizeY;
    public String Anchor;
    public String SignatureField;
}
