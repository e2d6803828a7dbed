/*
 * Holds a signature payload string with its data type and encoding.
 */
package validatedid.android.DTOs;

public class SignatureDataDTO {
    public TypeOfRawData DataType;
    public TypeOfEncoding Encoding;
    public String Data;

    /**
     * Each nested enum here has a single constant, so either field is that constant or null.
     */
    public enum TypeOfRawData {
        Signature
    }

    public enum TypeOfEncoding {
        XmlGzipBase64
    }
}
