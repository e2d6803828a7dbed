/*
 * One recorded input sample, stored as preformatted text for the signature log.
 */
package app.signature;

public class SignatureEntry {
    public String posX = "";
    public String posY;
    public String timestamp;
    public String pressure;
    public String toolType;
}
