/*
 * Combines context evidence, raw signature data and a one-time password string.
 */
package validatedid.android.DTOs;

public class DocuSignTransactionSignatureDTO {
    public ContextEvidencesDTO ContextEvidence;
    public SignatureDataDTO RawData;
    public String OTP;
}
