/*
 * Holds one extra data item: its type, its payload string and the encoding used.
 */
package validatedid.android.DTOs;

public class OtherDataDTO {
    public TypeOfOtherData DataType;
    public String Data;

    public enum TypeOfOtherData {
        Other,
        SignatureImage
    }

    public TypeOfEncoding Encoding;

    /**
     * Base64 is the only encoding constant, so Encoding is Base64 or null.
     */
    public enum TypeOfEncoding{
        Base64
    }
}
