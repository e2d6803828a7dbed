/*
 * Describes a local document for the server: content, name, GUID, subscription, extra data and
 * signatures.
 */
package validatedid.android.DTOs;

public class ServerLocalDocumentDTO {
    public String DocContent;
    public String FileName;
    public String LocalDocumentGUID;
    public SubscriptionDTO Subscription;
    public String AdditionalData;
    /**
     * Holds signature entries, unlike LocalDocumentDTO, which inherits a Signers array instead.
     */
    public ServerLocalDocumentSignatureDTO[] Signatures;
}
