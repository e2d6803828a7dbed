/*
 * Groups four strings describing the platform, device model, OS version and ViDSigner version.
 */
package validatedid.android.DTOs;

public class ContextEvidencesDTO {
    public String PlatformType;
    public String DeviceModel;
    public String OsVersion;
    public String ViDSignerVersion;
}
