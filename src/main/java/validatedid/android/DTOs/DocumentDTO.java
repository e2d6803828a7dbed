/*
 * Describes a document to sign: file name, content string and its signers.
 */
package validatedid.android.DTOs;

public class DocumentDTO {
    public String FileName;
    public String DocContent;
    public SignerDTO[] Signers;

    /**
     * Boxed Boolean, so it can be null as well as true or false.
     */
    public Boolean OrderedSignatures;
}
