/*
 * Reports a document's name, identifier, status, signers, downloaded flag and additional data.
 */
package validatedid.android.DTOs;

public class DocumentInfoDTO {
    public String FileName;
    public String DocGUI;
    public String DocStatus;
    public SignerDTO[] Signers;
    public boolean Downloaded;
    public String AdditionalData;
}
