/*
 * Holds an OAuth token response; expires_in is kept as a string, not a number.
 */
package validatedid.android.DTOs;

public class OauthResponseDTO {
    public String access_token;
    public String expires_in;
    public String token_type;
}
