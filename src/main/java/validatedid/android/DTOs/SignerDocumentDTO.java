/*
 * Links a document's identifier, file name and order index to one signer and its status.
 */
package validatedid.android.DTOs;

public class SignerDocumentDTO {
    public String DocGUI;
    public String FileName;
    public int IndexServerOrder;
    public SignerDTO SignerDTO;
    public boolean local;
    /**
     * Three states are listed; SignatureStatus stays null until it is set.
     */
    public enum SignatureStatusType{
        Pending,
        Signed,
        Rejected
    }
    public SignatureStatusType SignatureStatus;
}
