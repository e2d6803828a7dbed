/*
 * Holds a signer's name, ID number and ID type as strings.
 */
package validatedid.android.DTOs;

public class SignerDataResponseDTO {
    public String SignerName;
    public String NumberID;
    public String TypeOfID;
}
