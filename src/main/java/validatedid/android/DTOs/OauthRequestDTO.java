/*
 * Carries the OAuth 2.0 token request fields grant_type, username, password and scope.
 */
package validatedid.android.DTOs;

public class OauthRequestDTO {
    public String grant_type;
    public String username;
    public String password;
    public String scope;
}
