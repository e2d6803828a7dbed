/*
 * Pairs a document GUID and signature GUID with an error text.
 */
package validatedid.android.DTOs;

public class SignatureErrorDTO {
    public String m_sDocGUI;
    public String m_SignatureGUI;
    public String m_sErrorText;
}
