/*
 * Holds one key/value pair of strings for a data-protection notice.
 */
package validatedid.android.DTOs;

public class RGPDFields{
    public String Key;
    public String Value;
}
