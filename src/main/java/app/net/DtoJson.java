package app.net;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import app.core.AppState;
import app.core.CompressionCodec;
import app.exception.LocalException;
import app.util.AppInfo;
import app.util.LanguageUtils;
import app.util.UserNoticeUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import validatedid.android.DTOs.AppearanceDTO;
import validatedid.android.DTOs.ContextEvidencesDTO;
import validatedid.android.DTOs.DeviceEnrollmentDTO;
import validatedid.android.DTOs.DeviceInfoDTO;
import validatedid.android.DTOs.DigitalIdSignatureDTO;
import validatedid.android.DTOs.DisclaimerTextResponseDTO;
import validatedid.android.DTOs.DocGUIDTO;
import validatedid.android.DTOs.DocRenderedPagesDTO;
import validatedid.android.DTOs.DocSnapshotDTO;
import validatedid.android.DTOs.DocuSignTransactionCertRequestDTO;
import validatedid.android.DTOs.DocuSignTransactionInfoDTO;
import validatedid.android.DTOs.DocuSignTransactionSignatureDTO;
import validatedid.android.DTOs.EvidenceDataDTO;
import validatedid.android.DTOs.Forms.FormDTO;
import validatedid.android.DTOs.OauthRequestDTO;
import validatedid.android.DTOs.OauthResponseDTO;
import validatedid.android.DTOs.OtherDataDTO;
import validatedid.android.DTOs.RGPDAgreeTextDTO;
import validatedid.android.DTOs.RGPDDataDTO;
import validatedid.android.DTOs.RejectedSignatureDTO;
import validatedid.android.DTOs.SearchTermsDTO;
import validatedid.android.DTOs.ServerSignatureDTO;
import validatedid.android.DTOs.SignatureDataDTO;
import validatedid.android.DTOs.SignatureLocationDTO;
import validatedid.android.DTOs.SignerDataResponseDTO;
import validatedid.android.DTOs.SignerDocumentDTO;
import validatedid.android.DTOs.SubscriptionConfigurationDTO;
import validatedid.android.DTOs.UserNoticeCheckBoxAnswerDTO;
import validatedid.android.DTOs.UserNoticeCheckboxDTO;
import validatedid.android.DTOs.UserNoticeDTO;
import validatedid.android.DTOs.UserNoticeRadioButtonSingleChoiceAnswerDTO;
import validatedid.android.DTOs.UserNoticeRadioButtonSingleChoiceDTO;
import validatedid.android.DTOs.ViDSignerLocalEnrollDTO;

/**
 * JSON (de)serialization helpers for the {@code *DTO} objects.
 *
 * Parsing helpers turn JSON text or streams into the matching {@code *DTO}
 * objects, while serialization helpers build JSON bodies from them. Errors are
 * wrapped in {@link LocalException} so callers deal with a single, app-level
 * exception type.
 *
 * Signing payloads (the signature evidence envelope) are assembled here from
 * the current {@link app.core.AppState}, the device/app metadata and the
 * captured signature bitmap/geometry.
 */
public class DtoJson {

    /**
     * Serialization failures surface as LocalException carrying only the cause's message behind an
     * "Error parsing JSON: " prefix. The cause is not attached, so its stack trace is lost, and a
     * null message prints as "null".
     */
    public static String serializeSignerDocument(SignerDocumentDTO obj) throws LocalException {
        String s = null;
        Gson gson = new Gson();
        try {
            s = gson.toJson(obj);
        } catch (Exception ex) {
            throw new LocalException("Error parsing JSON: " + ex.getMessage());
        }
        return s;
    }

    /**
     * Failures are rethrown with the bare cause message, without the "Error parsing JSON: " prefix
     * used by the String-based parsers.
     */
    public static UserNoticeRadioButtonSingleChoiceDTO parseRadioButtonNotice(JsonElement ne) throws LocalException {
        UserNoticeRadioButtonSingleChoiceDTO retVal = null;

        Gson gson = new Gson();
        try {
            retVal = gson.fromJson(ne, UserNoticeRadioButtonSingleChoiceDTO.class);
        } catch (Exception ex) {
            throw new LocalException(ex.getMessage());
        }

        return retVal;
    }

    public static DocGUIDTO parseDocGuid(String json) throws LocalException {
        DocGUIDTO retVal = null;
        Gson gson = new Gson();
        try {
            retVal = gson.fromJson(json, DocGUIDTO.class);
        } catch (Exception ex) {
            throw new LocalException("Error parsing JSON: " + ex.getMessage());
        }
        return retVal;
    }

    public static SignerDocumentDTO parseSignerDocument(String json) throws LocalException {
        SignerDocumentDTO retVal = null;

        Gson gson = new Gson();
        try {
            retVal = gson.fromJson(json, SignerDocumentDTO.class);
        } catch (Exception ex) {
            throw new LocalException("Error parsing JSON: " + ex.getMessage());
        }

        return retVal;
    }

    public static ViDSignerLocalEnrollDTO parseLocalEnroll(String json) throws LocalException {
        ViDSignerLocalEnrollDTO retVal = null;

        Gson gson = new Gson();
        try {
            retVal = gson.fromJson(json, ViDSignerLocalEnrollDTO.class);
        } catch (Exception ex) {
            throw new LocalException("Error parsing JSON: " + ex.getMessage());
        }

        return retVal;
    }

    /**
     * None of the stream parsers close is or the wrapping reader; the caller that opened the
     * stream closes it. The reader decodes bytes with the platform default charset.
     */
    public static RGPDDataDTO parseRgpdData(InputStream is) throws LocalException {

        RGPDDataDTO retVal = null;

        Gson gson = new Gson();
        try {
            retVal = gson.fromJson(new InputStreamReader(is), RGPDDataDTO.class);
        } catch (Exception ex) {
            throw new LocalException(ex.getMessage());
        }

        return retVal;
    }

    /**
     * Parses the rendered pages and sets the page count from the parsed pages,
     * resetting the next page to -1.
     */
    public static DocRenderedPagesDTO parseDocRenderedPagesWithCount(InputStream is) throws LocalException
    {
        DocRenderedPagesDTO retVal = null;

        Gson gson = new Gson();
        try {
            DocRenderedPagesDTO doc = gson.fromJson(new InputStreamReader(is), DocRenderedPagesDTO.class);
            // NumberOfPages always comes from the array, not the response; for example, three
            // entries in DocPageRendered give 3. A null DocPageRendered, or a null parse result,
            // throws NullPointerException here, which the catch turns into LocalException.
            doc.NumberOfPages = doc.DocPageRendered.length;
            // Any NextPage value sent in the response is overwritten.
            doc.NextPage = -1;
            retVal = doc;
        } catch (Exception ex) {
            throw new LocalException(ex.getMessage());
        }

        return retVal;
    }

    /**
     * Unlike parseDocRenderedPagesWithCount, NumberOfPages and NextPage are kept exactly as
     * parsed.
     */
    public static DocRenderedPagesDTO parseDocRenderedPages(InputStream is) throws LocalException {
        DocRenderedPagesDTO retVal = null;

        Gson gson = new Gson();
        try {
            retVal = gson.fromJson(new InputStreamReader(is), DocRenderedPagesDTO.class);
        } catch (Exception ex) {
            throw new LocalException(ex.getMessage());
        }

        return retVal;
    }

    public static SignerDocumentDTO[] parseSignerDocuments(InputStream is) throws LocalException {

        SignerDocumentDTO[] docs = null;

        Gson gson = new Gson();
        try {
            docs = gson.fromJson(new InputStreamReader(is), SignerDocumentDTO[].class);
        } catch (Exception ex) {
            throw new LocalException(ex.getMessage());
        }
        return docs;
    }

    public static AppearanceDTO parseAppearance(InputStream is) throws LocalException {
        AppearanceDTO retVal = null;

        Gson gson = new Gson();
        try {
            retVal = gson.fromJson(new InputStreamReader(is), AppearanceDTO.class);
        } catch (Exception ex) {
            throw new LocalException(ex.getMessage());
        }
        return retVal;
    }

    public static DisclaimerTextResponseDTO parseDisclaimerText(InputStream is) throws LocalException {
        DisclaimerTextResponseDTO retVal = null;
        Gson gson = new Gson();
        try {
            retVal = gson.fromJson(new InputStreamReader(is), DisclaimerTextResponseDTO.class);
        } catch (Exception ex) {
            throw new LocalException(ex.getMessage());
        }
        return retVal;
    }

    public static SubscriptionConfigurationDTO parseSubscriptionConfiguration(InputStream is) throws LocalException {
        SubscriptionConfigurationDTO retVal = null;
        Gson gson = new Gson();
        try {
            retVal = gson.fromJson(new InputStreamReader(is), SubscriptionConfigurationDTO.class);
        } catch (Exception ex) {
            throw new LocalException(ex.getMessage());
        }
        return retVal;
    }

    /**
     * Reads all text from an Input Stream
     *
     * @param is
     * @return the text in the stream, as a String type
     */
    public static String readStreamAsText(InputStream is) {
        // This is not wrapped in LocalException. An IOException is printed and whatever was read
        // before it is returned, so a failed read can yield partial text. The stream is left open.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                // readLine drops the line terminator and a "\n" is appended instead, so "a\r\nb"
                // becomes "a\nb\n" and an empty stream gives "".
                stringBuilder.append(line + "\n");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public static DeviceInfoDTO parseDeviceInfo(InputStream is) throws LocalException {
        Gson gson = new Gson();
        try {
            return gson.fromJson(new InputStreamReader(is), DeviceInfoDTO.class);
        } catch (Exception ex) {
            throw new LocalException(ex.getMessage());
        }
    }

    public static DocSnapshotDTO parseDocSnapshot(InputStream is) throws LocalException {
        DocSnapshotDTO retVal = null;
        Gson gson = new Gson();
        try {
            retVal = gson.fromJson(new InputStreamReader(is), DocSnapshotDTO.class);
        } catch (Exception ex) {
            throw new LocalException(ex.getMessage());
        }
        return retVal;
    }

    public static DocuSignTransactionInfoDTO parseDocuSignTransactionInfo(InputStream is) throws LocalException {
        Gson gson = new Gson();
        try {
            return gson.fromJson(new InputStreamReader(is), DocuSignTransactionInfoDTO.class);
        } catch (Exception ex) {
            throw new LocalException(ex.getMessage());
        }
    }

    public static OauthResponseDTO parseOauthResponse(InputStream is) throws LocalException {
        Gson gson = new Gson();
        try {
            return gson.fromJson(new InputStreamReader(is), OauthResponseDTO.class);
        } catch (Exception ex) {
            throw new LocalException(ex.getMessage());
        }
    }

    public static RGPDAgreeTextDTO parseRgpdAgreeText(InputStream is) throws LocalException {
        Gson gson = new Gson();
        try {
            return gson.fromJson(new InputStreamReader(is), RGPDAgreeTextDTO.class);
        } catch (Exception ex) {
            throw new LocalException(ex.getMessage());
        }
    }

    public static UserNoticeCheckboxDTO parseUserNoticeCheckbox(JsonElement ne) throws LocalException {
        UserNoticeCheckboxDTO retVal = null;
        Gson gson = new Gson();
        try {
            retVal = gson.fromJson(ne, UserNoticeCheckboxDTO.class);
        } catch (Exception ex) {
            throw new LocalException(ex.getMessage());
        }
        return retVal;
    }

    public static String serializeRejectionReason(String reason) throws LocalException {
        String s = null;
        // The reason goes into a RejectedSignatureDTO; the rest of that DTO keeps its defaults.
        RejectedSignatureDTO obj = new RejectedSignatureDTO();
        obj.RejectionReason = reason;
        Gson gson = new Gson();
        try {
            s = gson.toJson(obj);
        } catch (Exception ex) {
            throw new LocalException(ex.getMessage());
        }
        return s;
    }

    /**
     * Serialize a DigitalIdSignatureDTO request: the server signature plus the PIN.
     *
     * @param SignatureData
     * @param visibleSignBitmap
     * @param location
     * @param NumericAnswer
     * @param BoolAnswer
     * @param Pin
     * @param activity
     * @return
     * @throws LocalException
     */
    public static String buildSignatureRequest(String SignatureData,
                                               Bitmap visibleSignBitmap,
                                               SignatureLocationDTO location,
                                               int[] NumericAnswer,
                                               boolean[] BoolAnswer,
                                               String Pin,
                                               Activity activity) throws LocalException {
        // get the Server signature portion of the full request
        ServerSignatureDTO ss = buildServerSignature(SignatureData,
                                                     visibleSignBitmap,
                                                     location,
                                                     NumericAnswer,
                                                     BoolAnswer,
                                                     activity);

        // build the Signature request
        DigitalIdSignatureDTO dtidsigreq = new DigitalIdSignatureDTO();
        // The evidence is built by buildServerSignature, the same path serializeServerSignature
        // uses, so changes to the evidence layout reach both payloads. This one adds only the Pin.
        dtidsigreq.ServerSignature=ss;
        dtidsigreq.Pin = Pin;


        String json = null;
        Gson gson = new Gson();
        try {
            json = gson.toJson(dtidsigreq);
        } catch (Exception ex) {
            throw new LocalException(ex.getMessage());
        }

        return json;
    }


    /**
     * Serialize the ServerSignatureDTO, a portion of the DigitalSignatureDTO request.
     *
     * @param signatureXml
     * @param signImage
     * @param location
     * @param numericAnswer
     * @param boolAnswer
     * @param activity
     * @return
     * @throws LocalException
     */
    public static String serializeServerSignature(String signatureXml,
                                               Bitmap signImage,
                                               SignatureLocationDTO location,
                                               int[] numericAnswer,
                                               boolean[] boolAnswer,
                                               Activity activity) throws LocalException {
        // get the Server signature portion of the full request
        ServerSignatureDTO ss = buildServerSignature(signatureXml,
                                                     signImage,
                                                     location,
                                                     numericAnswer,
                                                     boolAnswer,
                                                     activity);

        // This is the same ServerSignatureDTO that buildSignatureRequest sends, but on its own,
        // without the Pin wrapper.
        String json = null;
        Gson gson = new Gson();
        try {
            json = gson.toJson(ss);
        } catch (Exception ex) {
            throw new LocalException(ex.getMessage());
        }

        return json;
    }

    /**
     * Build the ServerSignatureDTO portion of the request
     * @param SignatureData
     * @param visibleSignBitmap
     * @param location
     * @param NumericAnswer
     * @param BoolAnswer
     * @param activity
     * @return
     * @throws LocalException
     */
    private static ServerSignatureDTO buildServerSignature(String SignatureData,
                                                     Bitmap visibleSignBitmap,
                                                     SignatureLocationDTO location,
                                                     int[] NumericAnswer,
                                                     boolean[] BoolAnswer,
                                                     Activity activity) throws LocalException {

        // add Signature to Raw data
        SignatureDataDTO sigdt = new SignatureDataDTO();
        // Precondition: AppState.signerDocument and its SignerDTO must be set, since the notice
        // and language steps below read them. If either is null, a NullPointerException escapes
        // unwrapped.
        sigdt.DataType = SignatureDataDTO.TypeOfRawData.Signature;
        // The Encoding tag declares how Data was produced, so it has to change together with the
        // codec call below.
        sigdt.Encoding = SignatureDataDTO.TypeOfEncoding.XmlGzipBase64;
        sigdt.Data = CompressionCodec.encodeGzipBase64(SignatureData);

        // add device info to context evidences
        ContextEvidencesDTO ced = new ContextEvidencesDTO();
        ced.PlatformType = "Android";
        ced.OsVersion = AppInfo.getOsVersion();
        ced.ViDSignerVersion = AppInfo.getViDSignerVersion(activity);
        ced.DeviceModel = Build.MODEL;

        // build an evidence item for the context evidence
        EvidenceDataDTO evdt = new EvidenceDataDTO();
        // Model and type are fixed, so every evidence item built here is reported as a handwritten
        // signature.
        evdt.EvidenceDeviceModel = EvidenceDataDTO.TypeOfEvidenceModel.SPenAndroid;
        evdt.EvidenceDeviceSerial = "S/N 1111";
        evdt.EvidenceType = EvidenceDataDTO.TypeOfEvidence.HandwrittenSignature;

        // add Signature image to other data
        OtherDataDTO othdata = new OtherDataDTO();
        othdata.DataType = OtherDataDTO.TypeOfOtherData.SignatureImage;
        othdata.Data = CompressionCodec.encodeBitmapBase64(visibleSignBitmap);
        // Base64 here matches the encodeBitmapBase64 call above, and the two must stay in step.
        othdata.Encoding = OtherDataDTO.TypeOfEncoding.Base64;

        // build User Notice
        UserNoticeDTO[] uns = buildUserNotices(NumericAnswer, BoolAnswer);

        // There is exactly one OtherData entry, the signature image, and one RawData, the
        // compressed XML.
        evdt.OtherData = new OtherDataDTO[1];
        evdt.OtherData[0] = othdata;
        evdt.RawData = sigdt;
        evdt.Location = location;

        // load everything into the ServerSignature object
        ServerSignatureDTO ssdt = new ServerSignatureDTO();
        ssdt.ContextEvidence = ced;
        // The request always carries exactly one evidence item.
        ssdt.EvidenceData = new EvidenceDataDTO[1];
        ssdt.EvidenceData[0]=evdt;
        // UserNotice is null, not an empty array, when the signer has no notices.
        ssdt.UserNotice = uns;
        // if the language field is null or empty, use the default language
        String lan = AppState.signerDocument.SignerDTO.Language;
        if (lan == null || lan.equals("")){
            lan =  LanguageUtils.getDefaultLanguage(activity);
        }
        ssdt.Language = lan;

        return ssdt;
    }

    // Serializes a simple Signer info
    public static String serializeSignerData(String SignerName,
                                             String NumberID,
                                             String TypeOfID) throws LocalException {

        Gson gson = new Gson();
        SignerDataResponseDTO sdr = new SignerDataResponseDTO();
        sdr.SignerName=SignerName; //signer info
        sdr.NumberID = NumberID;
        sdr.TypeOfID = TypeOfID;

        String json = null;
        try {
            json = gson.toJson(sdr);
        } catch (Exception ex) {
            throw new LocalException("Error parsing JSON: " + ex.getMessage());

        }

        return json;
    }

    /**
     * Builds User Notices in the format the gson parser can understand.
     *
     * @param NumericAnswer - user notice items of type "alternate" with answer
     * @param BoolAnswer - user notice items of type "default" and answer bool
     * @return
     */
    private static UserNoticeDTO[] buildUserNotices(int[] NumericAnswer, boolean[] BoolAnswer) throws LocalException {
        // check if user notices exist, if not, return null
        UserNoticeDTO[] userNotices = AppState.signerDocument.SignerDTO.UserNotices;
        if (userNotices == null || userNotices.length <= 0) {
            // No User Notices
            return null;
        }

        // create a local user notices array as large as the server user notices array
        UserNoticeDTO[] un = new UserNoticeDTO[userNotices.length];


        // The two cursors advance separately, because each answer array holds only the answers of
        // its own notice type, in notice order. For notices [alternate, default, alternate] with
        // NumericAnswer {2, 0} and BoolAnswer {true}, notice 0 gets choice 2, notice 1 gets true
        // and notice 2 gets choice 0.
        int alternateCount = 0; // index into NumericAnswer
        // NumericAnswer needs at least one entry per alternate notice and BoolAnswer one per
        // default notice. A shorter or null array throws an unchecked exception, not
        // LocalException, and extra entries are ignored.
        int defaultCount = 0; // index into BoolAnswer

        // for each UserNotice, check if the Notice Type is Default or Alternate
        for (int i=0; i < AppState.signerDocument.SignerDTO.UserNotices.length; i++){
            if (AppState.signerDocument.SignerDTO.UserNotices[i].UserNoticeType == UserNoticeUtils.alternateNoticeType){

                UserNoticeDTO unt = new UserNoticeDTO();
                unt.UserNoticeType = UserNoticeUtils.alternateNoticeType;


                UserNoticeRadioButtonSingleChoiceAnswerDTO rba = new UserNoticeRadioButtonSingleChoiceAnswerDTO();
                rba.SelectedChoiceNumber = NumericAnswer[alternateCount];

                // get the notice name from the SignerDTO
                unt.UserNoticeName = AppState.signerDocument.SignerDTO.UserNotices[i].UserNoticeName;
                // The radio answer is stored as a JsonElement, the type UserNoticeObject holds, through
                // encodeRadioAnswer.
                unt.UserNoticeObject = encodeRadioAnswer(rba);

                // Output keeps the server's indexing, so un[i] answers SignerDTO.UserNotices[i].
                un[i] = unt;

                alternateCount++;
            }
            else { // if it is NOT an Alternate Notice Type, it must be Default

                UserNoticeDTO unt = new UserNoticeDTO();
                unt.UserNoticeType = UserNoticeUtils.defaultNoticeType;


                UserNoticeCheckBoxAnswerDTO cba = new UserNoticeCheckBoxAnswerDTO();
                cba.Selected = BoolAnswer[defaultCount];

                // get the notice name from the SignerDTO
                unt.UserNoticeName = AppState.signerDocument.SignerDTO.UserNotices[i].UserNoticeName;
                unt.UserNoticeObject = encodeCheckBoxAnswer(cba);

                un[i] = unt;

                defaultCount++;
            }
        }

        return un;

    }

    /**
     * encode a radio button item, set the resulting UserNoticeDTO
     * @param rba
     * @return
     */
    private static JsonElement encodeRadioAnswer(UserNoticeRadioButtonSingleChoiceAnswerDTO rba) throws LocalException {
        JsonElement obj = null;

        Gson gson = new Gson();
        try {
            // The answer DTO is written to text and then read back into a JsonElement, the type
            // UserNoticeObject holds. A failure in either step becomes LocalException.
            String r = gson.toJson(rba);
            obj = gson.fromJson(r, JsonElement.class);
        } catch (Exception ex) {
            throw new LocalException(ex.getMessage());
        }

        return obj;
    }

    /**
     * encode a checkbox item, set the resulting UserNoticeDTO
     * @param cba
     * @return
     */
    private static JsonElement encodeCheckBoxAnswer(UserNoticeCheckBoxAnswerDTO cba) throws LocalException {
        JsonElement obj = null;

        Gson gson = new Gson();
        try {
            // This is the same text round trip as encodeRadioAnswer, for checkbox answers.
            String r = gson.toJson(cba);
            obj = gson.fromJson(r, JsonElement.class);
        } catch (Exception ex) {
            throw new LocalException(ex.getMessage());
        }

        return obj;
    }

    /**
     * Device Enrollment information
     *
     * @param pin
     * @param deviceDescription
     * @param deviceID
     * @return
     * @throws LocalException
     */
    public static String buildDeviceEnrollment(String pin,
                                             String deviceDescription,
                                             String deviceID) throws LocalException {

        DeviceEnrollmentDTO enroll = new DeviceEnrollmentDTO();
        // DeviceDescription is never null in the request, while pin and deviceID go in as given,
        // including null.
        enroll.DeviceDescription = deviceDescription == null ? "" : deviceDescription;
        enroll.EnrollmentCode = pin;
        // The enrollment lists exactly one device id.
        enroll.DeviceIDs = new String[1];
        enroll.DeviceIDs[0] = deviceID;
        enroll.DeviceModel = Build.MODEL;
        enroll.HandWrittenModel = "Spen";

        String json = null;
        Gson gson = new Gson();
        try {
            json = gson.toJson(enroll);
        } catch (Exception ex) {
            throw new LocalException(ex.getMessage());
        }

        return json;
    }


    public static String serializeSearchTerms(SearchTermsDTO searchTerms) throws LocalException {
        String json;
        Gson gson = new Gson();
        try {
            json = gson.toJson(searchTerms);
        } catch (Exception e) {
            throw new LocalException("Error parsing JSON: " + e.getMessage());
        }
        return json;
    }


    public static String serializeForm(FormDTO f) throws LocalException {
        String json;
        Gson gson = new Gson();
        try {
            json = gson.toJson(f);
        } catch (Exception e) {
            throw new LocalException("Error parsing JSON: " + e.getMessage());
        }
        return json;
    }

    /**
     *
     * @param SignatureXml
     * @param activity
     * @param otp
     * @return
     * @throws LocalException
     */
    public static String buildDocuSignSignature(String SignatureXml,
                                             Activity activity,
                                             String otp) throws LocalException {

        //create the request and serialize it
        DocuSignTransactionSignatureDTO dtsigreq = buildDocuSignSignatureDto(SignatureXml, activity);

        //one time password
        dtsigreq.OTP=otp;

        // buildDocuSignSignatureDto leaves OTP unset; it is filled in just before serializing.
        String json = null;
        Gson gson = new Gson();
        try {
            json = gson.toJson(dtsigreq);
        } catch (Exception ex) {
            throw new LocalException(ex.getMessage());
        }

        return json;
    }

    /*
        Builds a DocuSignTransactionSignatureDTO object
     */
    private static DocuSignTransactionSignatureDTO buildDocuSignSignatureDto(String SignatureXml,
                                                                      Activity activity) throws LocalException{
        // add Signature to Raw data
        SignatureDataDTO sigdt = new SignatureDataDTO();
        // Raw data and context evidence are built the same way as in buildServerSignature. This
        // payload has no evidence items, user notices or language, and does not read AppState.
        sigdt.DataType = SignatureDataDTO.TypeOfRawData.Signature;
        sigdt.Encoding = SignatureDataDTO.TypeOfEncoding.XmlGzipBase64;
        sigdt.Data = CompressionCodec.encodeGzipBase64(SignatureXml);

        // add device info to context evidences
        ContextEvidencesDTO ced = new ContextEvidencesDTO();
        ced.PlatformType = "Android";
        ced.OsVersion = AppInfo.getOsVersion();
        ced.ViDSignerVersion = AppInfo.getViDSignerVersion(activity);
        ced.DeviceModel = Build.MODEL;


        // load everything into the DS signature object
        DocuSignTransactionSignatureDTO dst = new DocuSignTransactionSignatureDTO();
        dst.RawData = sigdt;
        dst.ContextEvidence = ced;

        return dst;
    }

    /**
     * Serializes an Oauth Request
     * @param orDTO
     * @return
     * @throws LocalException
     */
    public static String serializeOauthRequest(OauthRequestDTO orDTO) throws LocalException {
        String json = null;
        Gson gson = new Gson();
        try {
            json = gson.toJson(orDTO);
        } catch (Exception ex) {
            throw new LocalException(ex.getMessage());
        }
        return json;
    }

    /*
    Serializes a DocuSignTransactionCertRequestDTO object
     */
    public static String serializeCertRequest(String phoneNumber) throws LocalException {
        // Only PhoneNumber is set; the other fields of the DTO keep their defaults.
        DocuSignTransactionCertRequestDTO dsrt = new DocuSignTransactionCertRequestDTO();
        dsrt.PhoneNumber = phoneNumber;

        String json = null;
        Gson gson = new Gson();
        try {
            json = gson.toJson(dsrt);
        } catch (Exception ex) {
            throw new LocalException(ex.getMessage());
        }

        return json;
    }



}
