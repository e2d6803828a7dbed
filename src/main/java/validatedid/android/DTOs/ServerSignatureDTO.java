/*
 * Bundles evidence items, context evidence, language and user notices into one signature.
 */
package validatedid.android.DTOs;

public class ServerSignatureDTO {
    public EvidenceDataDTO[] EvidenceData;
    public ContextEvidencesDTO ContextEvidence;
    public String Language;
    public UserNoticeDTO[] UserNotice;
}
