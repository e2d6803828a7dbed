/*
 * Wraps the reason text given when a signature is rejected.
 */
package validatedid.android.DTOs;

public class RejectedSignatureDTO {
    public String RejectionReason;
}
