/*
 * Pairs a ServerSignatureDTO with a PIN string for a digital-ID signature.
 */
package validatedid.android.DTOs;

public class DigitalIdSignatureDTO {
    public ServerSignatureDTO ServerSignature;
    public String Pin;
}
