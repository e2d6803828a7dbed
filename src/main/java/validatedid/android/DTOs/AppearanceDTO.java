/*
 * Holds appearance settings: a custom flag, a logo name and its bytes, four color strings, and
 * env.
 */
package validatedid.android.DTOs;

public class AppearanceDTO {
    public boolean IsCustom;
    public String Logo;
    public byte[] LogoContent;
    public String PrimaryColor;
    public String SecondaryColor;
    public String PrimaryTextColor;
    public String SecondaryTextColor;
    public String env;
}
