/*
 * Extends DocumentDTO with a local GUID, subscription, additional data and run settings.
 */
package validatedid.android.DTOs;

public class LocalDocumentDTO extends DocumentDTO {

    public String LocalDocumentGUID;
    public SubscriptionDTO Subscription;
    public String AdditionalData;
    public RunSettigns RunSettigns;
}
