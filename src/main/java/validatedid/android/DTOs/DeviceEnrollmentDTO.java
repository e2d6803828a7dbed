/*
 * Carries enrollment input: device description and model, enrollment code, handwritten model, and
 * device IDs.
 */
package validatedid.android.DTOs;

public class DeviceEnrollmentDTO {
    public String DeviceDescription;
    public String DeviceModel;
    public String EnrollmentCode;
    public String HandWrittenModel;
    public String[] DeviceIDs;
}
