/*
 * Holds a device's name and its description as two plain strings.
 */
package validatedid.android.DTOs;

public class DeviceDTO {
    public String DeviceName;
    public String DeviceDescription;
}
