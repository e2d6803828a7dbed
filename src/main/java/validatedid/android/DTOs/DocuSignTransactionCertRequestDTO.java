/*
 * Wraps a single phone number string for a transaction certificate request.
 */
package validatedid.android.DTOs;

public class DocuSignTransactionCertRequestDTO {
    public String PhoneNumber;
}
