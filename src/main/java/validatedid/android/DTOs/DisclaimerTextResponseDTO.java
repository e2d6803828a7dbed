/*
 * Holds one disclaimer's type, title, body text and agree-button text.
 */
package validatedid.android.DTOs;

public class DisclaimerTextResponseDTO {
    public String DisclaimerType;
    public String Title;
    public String Text;
    public String AgreeText;
}
