/*
 * Holds latitude, longitude and provider as strings for where a signature was made.
 */
package validatedid.android.DTOs;

public class SignatureLocationDTO {

    public String Latitude;
    public String Longitude;
    public String provider;

    /**
     * Because this constructor is declared, Java adds no no-argument constructor, so callers must
     * pass all three values.
     */
    public SignatureLocationDTO(String latitude, String longitude, String provider){
        Latitude = latitude;
        Longitude = longitude;
        this.provider = provider;

    }
}
