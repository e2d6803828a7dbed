/*
 * Holds an editable flag and a Required value, which is a string rather than a boolean.
 */
package validatedid.android.DTOs;

public class SignerDataPropertiesDTO {
    public boolean Editable;
    public String Required;
}
