/*
 * Holds a device's name and description plus an int Region code.
 */
package validatedid.android.DTOs;

public class DeviceInfoDTO {
    public String DeviceName;
    public String DeviceDescription;
    /**
     * Region is a plain int, not the nested AzureRegion enum type.
     */
    public int Region;

    public enum  AzureRegion{
        EU,
        UK,
        ANY,
        UNKNOWN
    }
}
