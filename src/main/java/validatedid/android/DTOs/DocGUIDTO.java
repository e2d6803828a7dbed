/*
 * Wraps a single document identifier string, DocGUI, in its own object.
 */
package validatedid.android.DTOs;

public class DocGUIDTO {
    public String DocGUI;
}
