/*
 * Groups a document's identifier, title, snapshot path and local flag with its pending signer
 * entries.
 */
package validatedid.android.DTOs;

import java.util.List;

public class PendingDocSignaturesDTO {

    public String aDocGUI;
    public String aDocTittle;
    public List<SignerDocumentDTO> aPendingSignaturesList;
    /**
     * Boxed Integer, unlike the int in SignerDocumentDTO, so it may be null.
     */
    public Integer aIndexServerOrder;
    public boolean local;
    public String aDocSnapshotPath;
}
