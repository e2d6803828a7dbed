/*
 * Describes one signer: identity fields, signature boxes, notices, language, reason, location and
 * disclaimer requirements, form, editable-data rules and device name.
 */
package validatedid.android.DTOs;

import java.util.List;

import validatedid.android.DTOs.Forms.FormDTO;

public class SignerDTO {
    public String SignerGUI;
    public String SignerName;
    public String NumberID;
    public VisibleDTO Visible;
    /**
     * Holds extra signature boxes in addition to Visible.
     */
    public List<VisibleDTO> AdditionalSignatures;
    public String eMail;
    public UserNoticeDTO[] UserNotices;
    public String TypeOfID;
    public String Language;
    public String SignatureReason;
    /**
     * Primitive booleans here default to false when a field is not set.
     */
    public boolean LocationRequired;
    public DisclaimerInfoDTO DisclaimerInfo;
    public boolean RGPDField;
    public FormDTO Form;
    public SignerData SignerData;
    public String DeviceName;
    /**
     * Starts as false for every new instance until it is assigned.
     */
    public boolean isDigitalIdUser = false;
}
