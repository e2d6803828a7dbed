/*
 * Wraps the agree-button text for a data-protection notice.
 */
package validatedid.android.DTOs;

public class RGPDAgreeTextDTO {
    public String AgreeText;
}
