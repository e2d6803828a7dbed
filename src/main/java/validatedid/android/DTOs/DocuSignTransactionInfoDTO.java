/*
 * Describes a transaction: signer name and email, document hash and name, and transaction ID.
 */
package validatedid.android.DTOs;

public class DocuSignTransactionInfoDTO {
    public String SignerName;
    public String SignerEmail;
    public String DocumentHash;
    public String DocumentName;
    public String TransactionId;
}
