/*
 * Describes one piece of signing evidence: its kind, capture device model and serial, raw
 * signature data, extra data items and location.
 */
package validatedid.android.DTOs;

public class EvidenceDataDTO {
    public TypeOfEvidence EvidenceType;
    public TypeOfEvidenceModel EvidenceDeviceModel;
    public String EvidenceDeviceSerial;
    public SignatureDataDTO RawData;
    public OtherDataDTO[] OtherData;
    public SignatureLocationDTO Location;

    /**
     * Only one evidence kind is defined, so EvidenceType is either HandwrittenSignature or null.
     */
    public enum TypeOfEvidence{
        HandwrittenSignature
    }

    /**
     * Three capture models are listed; a null field means none was set.
     */
    public enum TypeOfEvidenceModel{
        MicrosoftInk,
        Wacom_STU300,
        SPenAndroid
    }
}
