/*
 * Holds rendered document pages as an array of strings.
 */
package validatedid.android.DTOs;

public class DocRenderedDTO {
    public String[] DocPageRendered;
}
