/*
 * Pairs a server signature with the signer's ID, name, email, visible box, extra boxes and
 * notices.
 */
package validatedid.android.DTOs;

import java.util.List;

public class ServerLocalDocumentSignatureDTO {
    public ServerSignatureDTO Signature;
    public String TypeOfID;
    public String NumberID;
    public String SignerName;
    public VisibleDTO Visible;
    public String eMail;
    /**
     * Extra signature boxes beyond Visible, in the same VisibleDTO shape.
     */
    public List<VisibleDTO> AdditionalSignatures;
    public UserNoticeDTO[] UserNotices;
}
