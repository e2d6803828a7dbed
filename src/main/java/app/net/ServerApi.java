/*
 * Wraps the app's REST calls to the signing service, one public method per endpoint, each opening
 * its own HttpURLConnection. The constructor picks a main base URL and a management base URL once,
 * from the saved environment and device region; nearly every method then appends a path to
 * baseUrl, and only requestOauthToken uses mngUrl. Most methods check connectivity first, add a
 * Basic header from BasicAuth, write any JSON body, then branch on the status code, parsing
 * success bodies with DtoJson and turning failures into ServiceException or LocalException. The
 * DocuSign calls also read a transaction token, and the transaction and signature calls a bearer
 * token, from AppState, so those values must be set before they run.
 */
package app.net;

import android.app.Activity;
import android.util.Base64;

import app.util.ByteChunker;
import app.util.PreferencesHelper;

import app.exception.ErrorInfo;
import app.exception.LocalException;
import app.exception.ServiceException;

import app.core.AppState;

import helpers.DeviceIdProvider;
import helpers.NetworkChecker;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLException;

import validatedid.android.DTOs.AppearanceDTO;
import validatedid.android.DTOs.DeviceInfoDTO;
import validatedid.android.DTOs.DisclaimerTextResponseDTO;
import validatedid.android.DTOs.DocGUIDTO;
import validatedid.android.DTOs.DocRenderedPagesDTO;
import validatedid.android.DTOs.DocSnapshotDTO;
import validatedid.android.DTOs.DocuSignTransactionInfoDTO;
import validatedid.android.DTOs.OauthRequestDTO;
import validatedid.android.DTOs.OauthResponseDTO;
import validatedid.android.DTOs.RGPDAgreeTextDTO;
import validatedid.android.DTOs.RGPDDataDTO;
import validatedid.android.DTOs.SearchTermsDTO;
import validatedid.android.DTOs.SignerDocumentDTO;
import validatedid.android.DTOs.SubscriptionConfigurationDTO;
import validatedid.android.vidsignerdroid.R;

/**
 * Holds no connection state between calls, so the only state shared by the methods is the activity
 * and the two URLs fixed at construction; changing environment or region needs a new instance.
 */
public class ServerApi {
	/**
	 * Used for string resources, preferences, the device id, the connectivity check and building
	 * the Basic auth header, so it must stay a live Activity for as long as calls are made.
	 */
	Activity context;
    /**
     * Root for every endpoint except the OAuth token and device info; paths are appended without a
     * separator, so the resource value is expected to end with a slash.
     */
    String baseUrl;
    /**
     * Root of the management service, used only by requestOauthToken to reach "oauth/token".
     */
    private String mngUrl = "";

//Constructor
    public ServerApi(Activity context) {

    	this.context = context;
    	
    	//First thing to do is check the environment
   		String environment = PreferencesHelper.getEnvironment(context);
    	// Any value other than exactly "PRODUCTION", including null or an unset preference, falls
    	// through to the pre-production URLs.
    	if (!("PRODUCTION".equals(environment)))
    	{
    		baseUrl = context.getString(R.string.EnvironmentPRE);
    		mngUrl = context.getString(R.string.EnvironmentMngPRE);
    	}
    	else
    	{
    		// In production the device region picks between two URL sets: UK gets the UK pair, and
    		// every other region shares the default production pair.
    		DeviceInfoDTO.AzureRegion region = PreferencesHelper.getDeviceRegion(context);
    		if (region.equals(DeviceInfoDTO.AzureRegion.UK))
    		{
    			baseUrl = context.getString(R.string.EnvironmentPRO_UK);
        		mngUrl = context.getString(R.string.EnvironmentMngPRO_UK);
    		}
    		else
    		{
    			baseUrl = context.getString(R.string.EnvironmentPRO);
        		mngUrl = context.getString(R.string.EnvironmentMngPRO);

    		}
    	}
    }

    //Device Info
    public DeviceInfoDTO getDeviceInfo(String environment) throws ServiceException {

	    // Runs outside the try block, so whatever it throws reaches the caller unchanged instead
	    // of being rewrapped as a code 101 error.
	    NetworkChecker.ensureConnected(context);

	    String url = "";
		// The environment comes from the argument, not from the constructor's choice: only
		// "PREPRODUCTION" gives the pre-production root, any other string gives the default
		// production root, and the UK region is never used here.
		if ("PREPRODUCTION".equals(environment))
		{
			url = context.getString(R.string.EnvironmentPRE);
		}
		else //Production
		{
			url = context.getString(R.string.EnvironmentPRO);
		}
		
		String deviceId = DeviceIdProvider.getOrCreateDeviceId(context);

		InputStream input = null;
		try {
	        // No Authorization header is sent, so this lookup works before the device has
	        // credentials; the device id from DeviceIdProvider forms the path, e.g. root +
	        // "devices/abc/deviceinfo/".
	        URL address = new URL(url + "devices/" + deviceId + "/deviceinfo/");
	        HttpURLConnection connection = (HttpURLConnection)address.openConnection();
	        connection.setRequestMethod("GET");	        
	        
	        // Only 200 counts as success; any other status reads the error stream and reports its
	        // text behind an "Error: " prefix with code 101.
	        if (connection.getResponseCode() == 200) {
		    	input  = connection.getInputStream();
		    	DeviceInfoDTO devInfo = DtoJson.parseDeviceInfo(input);
		        input.close();
		        return devInfo;
	        }
	        else {
	        	input = connection.getErrorStream();
	        	throw new ServiceException(new ErrorInfo(101, "Error: " + DtoJson.readStreamAsText(input)));
	        }
		}
		catch (ServiceException ex) {
			throw ex;
		}
		catch (Exception ex) {
	    	throw new ServiceException(new ErrorInfo(101, "Error: " + ex.getMessage()));
		}
		
    }

//Document Snpashot
    public DocSnapshotDTO getDocumentSnapshot(String signatureId) throws ServiceException {

	    NetworkChecker.ensureConnected(context);

		InputStream input = null;
		try {
	        // The signature id is appended raw, with no encoding, so it must already be safe as a
	        // URL path segment.
	        URL address = new URL(baseUrl + "documentsnapshot/" + signatureId);
	        HttpURLConnection connection = (HttpURLConnection)address.openConnection();
	        connection.setRequestMethod("GET");
	        connection.setRequestProperty("Authorization", BasicAuth.basicAuthHeader(context));

	        if (connection.getResponseCode() == 200) {
		    	input  = connection.getInputStream();
		    	DocSnapshotDTO doc = DtoJson.parseDocSnapshot(input);
		        input.close();
		        return doc;
	        }
	        else {
	        	input = connection.getErrorStream();
	        	// A non-200 status is reported with the server's error body as its message; the
	        	// catch blocks below keep that text even if this exception is caught again and
	        	// rewrapped.
	        	throw new LocalException(DtoJson.readStreamAsText(input));
	        }
		}
		catch (ServiceException ex) {
			throw ex;
		}
		catch (SSLException ex) {
			throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_sslconnection)));
		}
		catch (Exception ex) {
	       	throw new LocalException(ex.getMessage());
		}
    }

//Signatures (Pending signatures)
    public List<SignerDocumentDTO> getPendingSignatures() throws ServiceException {

	    NetworkChecker.ensureConnected(context);

		InputStream input = null;
		try {
	        URL address = new URL(baseUrl + "pendingsignatures/device/");
	        HttpURLConnection connection = (HttpURLConnection)address.openConnection();
	        connection.setRequestMethod("GET");
	        connection.setRequestProperty("Authorization", BasicAuth.basicAuthHeader(context));

	        // Status codes are checked in a fixed order: 404 means no pending signatures for this
	        // device (code 102) and 403 means the device is not enrolled (code 105); both are
	        // turned into localized errors before the generic non-200 branch reads the error body.
	        int respCode = connection.getResponseCode();
	        if (respCode == 404) {
	        	throw new ServiceException(new ErrorInfo(102, context.getResources().getString(R.string.error_no_device_pending_signatures)));
	        }
	        else if (respCode == 403) {
	        	throw new ServiceException(new ErrorInfo(105, context.getResources().getString(R.string.error_device_not_enrolled)));
	        }
	        else if (respCode != 200) {
	        	input = connection.getErrorStream();
	        	throw new LocalException(DtoJson.readStreamAsText(input));
	        }
	        
	    	input  = connection.getInputStream();
	        SignerDocumentDTO[] records = DtoJson.parseSignerDocuments(input);
	        input.close();

	        // The parsed array is copied into an ArrayList so callers get a list they can resize.
	        List<SignerDocumentDTO> result = new ArrayList<SignerDocumentDTO>();
            result.addAll(Arrays.asList(records));
            
            //Set some parameters
            for (int i = 0; i < result.size(); i++) {
            	// Every record is stamped Pending and given its position in the server reply, so
            	// the server's order can be restored later; for example the third record gets
            	// IndexServerOrder 2.
            	result.get(i).SignatureStatus = SignerDocumentDTO.SignatureStatusType.Pending;
            	result.get(i).IndexServerOrder = i;
            }
            return result;
		}
		catch (ServiceException ex) {
			throw ex;
		}
		catch (UnknownHostException ex) {
			throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_sslconnection)));
		}
		catch (SSLException ex) {
			throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_sslconnection)));
		}
		catch (Exception ex) {
	       	throw new LocalException(ex.getMessage());
		}
    }

//Signatures (Pending signatures based on user ids)
    public List<SignerDocumentDTO> getUserPendingSignatures(String userId) throws ServiceException {

	    NetworkChecker.ensureConnected(context);

	    InputStream input = null;
		try {
	        // Same shape as the device query but scoped to one user id, which is appended to the
	        // path without encoding.
	        URL address = new URL(baseUrl + "pendingsignatures/user/" + userId);
	        HttpURLConnection connection = (HttpURLConnection)address.openConnection();
	        connection.setRequestMethod("GET");
	        connection.setRequestProperty("Authorization", BasicAuth.basicAuthHeader(context));

	        int respCode = connection.getResponseCode();
	        if (respCode == 404) {
	        	// Code 103 means this user simply has nothing pending;
	        	// getPendingSignaturesForUsers depends on this exact code to skip such users, so
	        	// it must not change.
	        	throw new ServiceException(new ErrorInfo(103, context.getResources().getString(R.string.error_no_user_pending_signatures) + userId));
	        }
	        else if (respCode == 403) {
	        	throw new ServiceException(new ErrorInfo(105, context.getResources().getString(R.string.error_device_not_enrolled)));
	        }
	        else if (respCode != 200) {
	        	input = connection.getErrorStream();
	        	throw new LocalException(DtoJson.readStreamAsText(input));
	        }
	        
	    	input  = connection.getInputStream();
	        SignerDocumentDTO[] records = DtoJson.parseSignerDocuments(input);
	        input.close();

            // Unlike the device query, the records are returned without setting SignatureStatus or
            // IndexServerOrder.
            List<SignerDocumentDTO> result = new ArrayList<SignerDocumentDTO>();
            result.addAll(Arrays.asList(records));
            return result;
		}
		catch (ServiceException ex) {
			throw ex;
		}
		catch (SSLException ex) {
			throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_sslconnection)));
		}
		catch (Exception ex) {
	       	throw new LocalException(ex.getMessage());
		}
    }

//Post server signature
    public void postServerSignature(String json, String signerId) throws ServiceException {

	    NetworkChecker.ensureConnected(context);

		OutputStreamWriter wr = null;
		InputStream input = null;
		try {
	        // The signer id forms the last path segment; the signature itself travels as the JSON
	        // body.
	        URL address = new URL(baseUrl + "serversignature/" + signerId);
	        HttpURLConnection connection = (HttpURLConnection)address.openConnection();
	        connection.setRequestMethod("POST");
	        connection.setRequestProperty("Authorization", BasicAuth.basicAuthHeader(context));
	        connection.setRequestProperty("Content-type", "application/json");
	        connection.setDoOutput(true);

	        // The body must be written and the writer closed before getResponseCode, because
	        // asking for the status sends the request and no more output can be written after
	        // that.
	        wr = new OutputStreamWriter(connection.getOutputStream(), "utf-8");  
	        wr.write(json);
	        wr.flush();
	        wr.close();
	        
	    	int pResp = connection.getResponseCode();

	    	String resultErr = "";
	    	// Only 204 counts as success here, so a 200 is handled as an error; the error body is
	    	// read before the branches below because several of them match on its text.
	    	if (pResp != 204) {
	        	input  = connection.getErrorStream();
	        	resultErr = DtoJson.readStreamAsText(input);
	        	input.close();
	    	}
	    	// A 500 always becomes the generic post-signature error, whatever the body says,
	    	// because it is checked first.
	    	if (pResp == 500) {
	    		throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_post_signature)));
	    	}
	    	else if ((pResp == 409) && (resultErr.startsWith("The signature is not in unsigned status. The signature status is: Signed"))) {
	    		throw new LocalException(context.getResources().getString(R.string.error_doc_already_signed));
	    	}
	    	else if ((pResp == 409) && (resultErr.startsWith("The signature is not in unsigned status. The signature status is: Rejected"))) {
	    		throw new LocalException(context.getResources().getString(R.string.error_doc_already_rejected));
	    	}
	    	else if ((pResp == 400) && (resultErr.startsWith("Element not found.Signer with Signer id:"))) {
	    		throw new LocalException(context.getResources().getString(R.string.error_doc_already_deleted));
	    	}
	    	else if ((pResp == 400) && (resultErr.startsWith("Provider is not validate"))) {
	    		throw new ServiceException(new ErrorInfo(101, resultErr));
	    	}
	    	else if (pResp != 204) {
	    		throw new LocalException(resultErr);
	    	}
		}
		catch (ServiceException ex) {
			throw ex;
		}
		catch (SSLException ex) {
			throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_sslconnection)));
		}
		catch (Exception ex) {
	       	throw new LocalException(ex.getMessage());
		}
    }

//Post server signature in fragments
    public void postServerSignatureFragments(String fullJson, String signerId) throws ServiceException {

	    NetworkChecker.ensureConnected(context);

		DataOutputStream wr = null;
		InputStream input = null;
		List<byte[]> chunks;
		try {
			String json = fullJson;
			
			//Split the JSON into byte chunks, each one posted in its own request
			chunks = ByteChunker.splitIntoChunks(json);

			// Chunks go strictly in order and the loop stops at the first failed chunk, so chunks
			// already sent stay on the server and the caller gets only the error for the one that
			// failed.
			for (int indexChunk = 0; indexChunk < chunks.size(); indexChunk++) { 
		        URL address = new URL(baseUrl + "serversignaturefragment/" + signerId);
		        HttpURLConnection connection = (HttpURLConnection)address.openConnection();
		        connection.setRequestMethod("POST");
		        connection.setRequestProperty("Authorization", BasicAuth.basicAuthHeader(context));
		        connection.setRequestProperty("Content-type", "application/json");
		        // The "fragment" header carries the chunk's position as given by ByteChunker, so
		        // the server can put the pieces back together.
		        connection.setRequestProperty("fragment",ByteChunker.getChunkPosition(chunks, indexChunk));
		       
		        connection.setDoOutput(true);
		        
	
		        // Raw bytes are written because the text was already encoded when split, so no
		        // charset is applied here.
		        wr = new DataOutputStream(connection.getOutputStream());
		        
		        wr.write(chunks.get(indexChunk));
		        wr.flush();
		        wr.close();
		        
		    	// Each chunk's status is handled like a single signature post: 204 is success, 500
		    	// and the 409/400 message prefixes map to localized errors, and there is no branch
		    	// for the provider message.
		    	int pResp = connection.getResponseCode();
		    	String resultErr = "";
		    	if (pResp != 204) {
		        	input  = connection.getErrorStream();
		        	resultErr = DtoJson.readStreamAsText(input);
		        	input.close();
		    	}
		    	
		    	if (pResp == 500) {
		    		throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_post_signature)));
		    	}
		    	else if ((pResp == 409) && (resultErr.startsWith("The signature is not in unsigned status. The signature status is: Signed"))) {
		    		throw new LocalException(context.getResources().getString(R.string.error_doc_already_signed));
		    	}
		    	else if ((pResp == 409) && (resultErr.startsWith("The signature is not in unsigned status. The signature status is: Rejected"))) {
		    		throw new LocalException(context.getResources().getString(R.string.error_doc_already_rejected));
		    	}
		    	else if ((pResp == 400) && (resultErr.startsWith("Element not found.Signer with Signer id:"))) {
		    		throw new LocalException(context.getResources().getString(R.string.error_doc_already_deleted));
		    	}
		    	else if (pResp != 204) {
		    		throw new LocalException(resultErr);
		    	}
			}
		}
		catch (UnsupportedEncodingException ex) {
	    	throw new LocalException("Error transforming the string into bytearray " + ex.getMessage());
		}
		catch (SSLException ex) {
			throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_sslconnection)));
		}
		catch (ServiceException ex) {
			throw ex;
		}

		catch (Exception ex) {
	       	throw new LocalException(ex.getMessage());
		}
    }

//Post form response
    public void putFormResponse(String json, String signerId) throws ServiceException {

	    NetworkChecker.ensureConnected(context);

	    InputStream input = null;
		OutputStreamWriter wr = null;
		try {
	        // Uses PUT on the signer's formresponse resource; the form answers are sent as the
	        // JSON body.
	        URL address = new URL(baseUrl + "signatures/" + signerId + "/formresponse");
	        HttpURLConnection connection = (HttpURLConnection)address.openConnection();
	        connection.setRequestMethod("PUT");
	        connection.setRequestProperty("Authorization", BasicAuth.basicAuthHeader(context));
	        connection.setRequestProperty("Content-type", "application/json");
	        connection.setDoOutput(true);
	        
	        wr = new OutputStreamWriter(connection.getOutputStream(), "utf-8");
	        wr.write(json);  
	        wr.flush();
	        wr.close();
	        
	    	int pResp = connection.getResponseCode();
	    	   	
	    	String resultErr = "";
	    	// Both 200 and 204 count as success; any other status reads the error stream into
	    	// resultErr.
	    	if (pResp != 204 && pResp != 200) {
	        	input  = connection.getErrorStream();
	    		resultErr = DtoJson.readStreamAsText(input);
	        	input.close();
	    	}
	    	
	    	// Errors are raised from the body text, not from the status: a failed status whose
	    	// error body is empty or null returns normally.
	    	if (resultErr != null && !"".equals(resultErr)) {
	    		throw new LocalException(resultErr);
	    	}
		}
		catch (ServiceException ex) {
			throw ex;
		}
		catch (SSLException ex) {
			throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_sslconnection)));
		}
		catch (Exception ex) {
	       	throw new LocalException(ex.getMessage());
		}
    }

//Post offline server signature
    public DocGUIDTO postOfflineSignedDocument(String json) throws ServiceException {

	    NetworkChecker.ensureConnected(context);

		InputStream input = null;
		OutputStreamWriter wr = null;
		try {
	        // The signed document is posted as JSON with no signer id in the path; a 200 reply
	        // carries a document GUID.
	        URL address = new URL(baseUrl + "offlinesigneddocument/");
	        HttpURLConnection connection = (HttpURLConnection)address.openConnection();
	        connection.setRequestMethod("POST");
	        connection.setRequestProperty("Authorization", BasicAuth.basicAuthHeader(context));
	        connection.setRequestProperty("Content-type", "application/json");
	        connection.setDoOutput(true);
	        
	        wr = new OutputStreamWriter(connection.getOutputStream(), "utf-8");  
	        wr.write(json);
	        wr.flush();
	        wr.close();
	        
	    	int pResp = connection.getResponseCode();
	    	
	    	String resultErr = "";
	    	DocGUIDTO docGui = null;
	    	// A 200 body is parsed into DocGUIDTO and any other non-204 body is kept as error
	    	// text; a 204 skips reading, so the method then returns null.
	    	if (pResp != 204) {
	    		if (pResp == 200) {
		        	input  = connection.getInputStream();
		        	String docGuidJson = DtoJson.readStreamAsText(input);
		        	docGui = DtoJson.parseDocGuid(docGuidJson);
	    		}
	    		else {
		        	input  = connection.getErrorStream();
		        	resultErr = DtoJson.readStreamAsText(input);
	    		}
	        	// Closes whichever stream the branch above opened; a 204 never gets here, so no
	        	// stream is opened or closed for it.
	        	input.close();
	    	}
	    	
	    	if (pResp == 500) {
	    		throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_post_signature)));
	    	}
	    	else if ((pResp == 409) && (resultErr.startsWith("The signature is not in unsigned status. The signature status is: Signed"))) {
	    		throw new LocalException(context.getResources().getString(R.string.error_doc_already_signed));
	    	}
	    	else if ((pResp == 409) && (resultErr.startsWith("The signature is not in unsigned status. The signature status is: Rejected"))) {
	    		throw new LocalException(context.getResources().getString(R.string.error_doc_already_rejected));
	    	}
	    	else if ((pResp == 400) && (resultErr.startsWith("Element not found.Signer with Signer id:"))) {
	    		throw new LocalException(context.getResources().getString(R.string.error_doc_already_deleted));
	    	}
	    	else if (pResp == 204 || pResp == 200) {
	    		return docGui;
	    	}
	    	else {
	    		throw new LocalException(resultErr);
	    	}
		}
		catch (ServiceException ex) {
			throw ex;
		}
		catch (SSLException ex) {
			throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_sslconnection)));
		}
		catch (Exception ex) {
	       	throw new LocalException(ex.getMessage());
		}
    }

//Get RGPD text
    public RGPDDataDTO getRgpdText(String signerId, String languageId) throws ServiceException {

	    NetworkChecker.ensureConnected(context);
		
		InputStream input = null;
		try {
	        URL address = new URL(baseUrl + "pendingsignatures/" + signerId + "/rgpdtext/" + languageId);
	        HttpURLConnection connection = (HttpURLConnection)address.openConnection();
	        connection.setRequestMethod("GET");
	        connection.setRequestProperty("Authorization", BasicAuth.basicAuthHeader(context));
	        
	        if (connection.getResponseCode() == 200) {
		    	input  = connection.getInputStream();
		    	RGPDDataDTO rgpd = DtoJson.parseRgpdData(input);
		        input.close();
		        return rgpd;
	        }
	        else {
	        	input = connection.getErrorStream();
	        	throw new LocalException(DtoJson.readStreamAsText(input));
	        }
		}
		catch (Exception ex) {
	       	throw new LocalException(ex.getMessage());
		}
    }

//Get pending signatures with search terms
    public List<SignerDocumentDTO> searchPendingSignatures(SearchTermsDTO searchTerms) throws ServiceException {

    	// The search terms are serialized before the connectivity check, so a serialization
    	// failure surfaces before any network test.
    	String json = DtoJson.serializeSearchTerms(searchTerms);
    			
	    NetworkChecker.ensureConnected(context);

		InputStream input = null;
		OutputStreamWriter wr = null;
		try {
	        URL address = new URL(baseUrl + "pendingsignatures/searches/");
	        HttpURLConnection connection = (HttpURLConnection)address.openConnection();
	        connection.setRequestMethod("POST");
	        connection.setRequestProperty("Authorization", BasicAuth.basicAuthHeader(context));
	        connection.setRequestProperty("Content-type", "application/json");
	        connection.setDoOutput(true);
	        
	        wr = new OutputStreamWriter(connection.getOutputStream(), "utf-8"); 
	        wr.write(json);
	        wr.flush();
	        wr.close();

	        int respCode = connection.getResponseCode();
	        if (respCode == 404) {
	        	throw new ServiceException(new ErrorInfo(102, context.getResources().getString(R.string.error_no_device_pending_signatures)));
	        }
	        else if (respCode == 403) {
	        	throw new ServiceException(new ErrorInfo(105, context.getResources().getString(R.string.error_device_not_enrolled)));
	        }
	        else if (respCode != 200) {
	        	input = connection.getErrorStream();
	        	throw new LocalException(DtoJson.readStreamAsText(input));
	        }
	        
	    	input  = connection.getInputStream();
	        SignerDocumentDTO[] records = DtoJson.parseSignerDocuments(input);
	        input.close();

	        // An empty or missing result is turned into an error rather than an empty list, and
	        // its message is built from the search terms that were used.
	        if (records == null || records.length == 0) {
				if (searchTerms.Terms == null) {
		        	throw new ServiceException(new ErrorInfo(102, context.getResources().getString(R.string.error_no_device_pending_signatures)));
				}
				else {
					// When the terms hold a Tag entry its value is appended as " (Tag: x)", so a
					// search for signer ids "a,b" with tag "x" reports the no-pending message
					// followed by " a,b (Tag: x)" under code 103.
					String tagsPart = "";
					if (searchTerms.Terms.containsKey(SearchTermsDTO.SearchTermsType.Tag.toString())) {
						String tags = searchTerms.Terms.get(SearchTermsDTO.SearchTermsType.Tag.toString());
						tagsPart = " (Tag: " + tags + ")";
					}
					
					// Searches that include signer ids report code 103 with the ids listed;
					// searches by other terms alone report code 102, the device-level no-pending
					// error.
					if (searchTerms.Terms.containsKey(SearchTermsDTO.SearchTermsType.SignerId.toString())) {
						String signerIds = searchTerms.Terms.get(SearchTermsDTO.SearchTermsType.SignerId.toString());
			        	throw new ServiceException(new ErrorInfo(103, context.getResources().getString(R.string.error_no_user_pending_signatures) + " " + signerIds + tagsPart));
					}
					else {
			        	throw new ServiceException(new ErrorInfo(102, context.getResources().getString(R.string.error_no_device_pending_signatures) + tagsPart));
					}
				}
	        }

            List<SignerDocumentDTO> result = new ArrayList<SignerDocumentDTO>();
            result.addAll(Arrays.asList(records));
            
            //Set some parameters
            for (int i = 0; i < result.size(); i++) {
            	result.get(i).SignatureStatus = SignerDocumentDTO.SignatureStatusType.Pending;
            	result.get(i).IndexServerOrder = i;
            }
            
            return result;
		}
		catch (ServiceException ex) {
			throw ex;
		}
		catch (UnknownHostException ex) {
			throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_sslconnection)));
		}
		catch (SSLException ex) {
			throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_sslconnection)));
		}
		catch (Exception ex) {
	       	throw new LocalException(ex.getMessage());
		}
    }

//Reject signature
    public void postRejectedSignature(String json, String signerId) throws ServiceException {

	    NetworkChecker.ensureConnected(context);

		InputStream input = null;
		OutputStreamWriter wr = null;
		try {
	        // Rejection goes to its own endpoint, but its status handling matches
	        // postServerSignature: 204 is success and the same 500, 409 and 400 rules apply.
	        URL address = new URL(baseUrl + "rejectedsignature/" + signerId);
	        HttpURLConnection connection = (HttpURLConnection)address.openConnection();
	        connection.setRequestMethod("POST");
	        connection.setRequestProperty("Authorization", BasicAuth.basicAuthHeader(context));
	        connection.setRequestProperty("Content-type", "application/json");
	        connection.setDoOutput(true);
	        
	        wr = new OutputStreamWriter(connection.getOutputStream(), "utf-8");  
	        wr.write(json);
	        wr.flush();
	        wr.close();
	        
	    	int pResp = connection.getResponseCode();
	    	
	    	String resultErr = "";
	    	if (pResp != 204) {
	        	input  = connection.getErrorStream();
	        	resultErr = DtoJson.readStreamAsText(input);
	        	input.close();
	    	}
	    	
	    	// The 500 message uses the post-signature resource even though this call rejects the
	    	// signature.
	    	if (pResp == 500) {
	    		throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_post_signature)));
	    	}
	    	else if ((pResp == 409) && (resultErr.startsWith("The signature is not in unsigned status. The signature status is: Signed"))) {
	    		throw new LocalException(context.getResources().getString(R.string.error_doc_already_signed));
	    	}
	    	else if ((pResp == 409) && (resultErr.startsWith("The signature is not in unsigned status. The signature status is: Rejected"))) {
	    		throw new LocalException(context.getResources().getString(R.string.error_doc_already_rejected));
	    	}
	    	else if ((pResp == 400) && (resultErr.startsWith("Element not found.Signer with Signer id:"))) {
	    		throw new LocalException(context.getResources().getString(R.string.error_doc_already_deleted));
	    	}
	    	else if (pResp != 204) {
	    		throw new LocalException(resultErr);
	    	}
		}
		catch (ServiceException ex) {
			throw ex;
		}
		catch (SSLException ex) {
			throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_sslconnection)));
		}
		catch (Exception ex) {
	       	throw new LocalException(ex.getMessage());
		}
    }

//Post DocuSign signature
    public void postDocuSignSignature(String json) throws ServiceException {
    	try {
    		NetworkChecker.ensureConnected(context);
    		
    		OutputStreamWriter wr = null;
    		// The DocuSign transaction token from AppState forms part of the path, so it must be
    		// set before this call.
    		URL address = new URL(baseUrl + "docusign/transaction/" + AppState.accessToken + "/signature");
    		HttpURLConnection connection = (HttpURLConnection)address.openConnection();
    		connection.setRequestMethod("POST");
    		// Uses the bearer token from AppState.oauthResponse instead of Basic auth; if that
    		// response was never stored, the null access ends in the catch-all below.
    		connection.setRequestProperty("Authorization", "Bearer " + AppState.oauthResponse.access_token);
    		connection.setRequestProperty("Content-type", "application/json");
    		connection.setDoOutput(true);
    		
    		wr = new OutputStreamWriter(connection.getOutputStream(), "utf-8");
    		wr.write(json);
    		wr.flush();
    		wr.close();
    		int pResp = connection.getResponseCode();
    		
    		// Accepts 200 or 204; any other status reads the error body and throws it.
    		if (pResp != 200 && pResp != 204) {
    			String resultErr = DtoJson.readStreamAsText(connection.getErrorStream());
    			throw new LocalException(resultErr);
    		}
    	}
    	catch (Exception ex) {
           	throw new ServiceException(new ErrorInfo(-1, ex.getMessage()));
    	}
    }
    
//Document Rendered
    public DocRenderedPagesDTO getDocumentRendered(String signatureId) throws ServiceException {

	    NetworkChecker.ensureConnected(context);

		InputStream input = null;
		try {
	        // Fetches the rendered document by signature id; the parser used here also reads a
	        // page count, where getRenderedPage uses a parser for a single page.
	        URL address = new URL(baseUrl + "documentrendered/" + signatureId);
	        HttpURLConnection connection = (HttpURLConnection)address.openConnection();
	        connection.setRequestMethod("GET");
	        connection.setRequestProperty("Authorization", BasicAuth.basicAuthHeader(context));

	        if (connection.getResponseCode() == 200) {
		    	input  = connection.getInputStream();
		    	// The parser reads straight from the connection stream, which is closed only after
		    	// parsing ends.
		    	DocRenderedPagesDTO docPages = DtoJson.parseDocRenderedPagesWithCount(input);
		        input.close();
		        return docPages;
	        }
	        else {
	        	input = connection.getErrorStream();
	        	throw new LocalException(DtoJson.readStreamAsText(input));
	        }
		}
		catch (ServiceException ex) {
			throw ex;
		}
		catch (SSLException ex) {
			throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_sslconnection)));
		}
		catch (Exception ex) {
	       	throw new LocalException(ex.getMessage());
		}
    }
    
//Appearance
    public AppearanceDTO getSubscriptionAppearance() throws ServiceException {

	    NetworkChecker.ensureConnected(context);

		InputStream input = null;
		try {
	        URL address = new URL(baseUrl + "subscription/appearance");
	        HttpURLConnection connection = (HttpURLConnection)address.openConnection();
	        connection.setRequestMethod("GET");
	        connection.setRequestProperty("Authorization", BasicAuth.basicAuthHeader(context));

	        // A 403 means the device is not enrolled (code 105); unlike the signature lists there
	        // is no 404 case, so a missing appearance falls into the generic error branch.
	        int respCode = connection.getResponseCode();
	        if (respCode == 403) {
	        	throw new ServiceException(new ErrorInfo(105, context.getResources().getString(R.string.error_device_not_enrolled)));
	        }
	        else if (respCode != 200) {
	        	input = connection.getErrorStream();
	        	throw new LocalException(DtoJson.readStreamAsText(input));
	        }

	    	input  = connection.getInputStream();
	    	AppearanceDTO appearance = DtoJson.parseAppearance(input);
	        input.close();
	        return appearance;
		}
		catch (ServiceException ex) {
			throw ex;
		}
		catch (Exception ex) {
	       	throw new LocalException(ex.getMessage());
		}
    }

//Device enrollment
    public void enrollDevice(String json) throws ServiceException {

	    NetworkChecker.ensureConnected(context);

		InputStream input = null;
		OutputStreamWriter wr = null;
		try {
	        URL address = new URL(baseUrl + "devices/");
	        HttpURLConnection connection = (HttpURLConnection)address.openConnection();
	        connection.setRequestMethod("POST");
	        connection.setRequestProperty("Authorization", BasicAuth.basicAuthHeader(context));
	        connection.setRequestProperty("Content-type", "application/json");
	        connection.setDoOutput(true);
	        
	        wr = new OutputStreamWriter(connection.getOutputStream(), "utf-8");  
	        wr.write(json);
	        wr.flush();
	        wr.close();
	        
	    	int pResp = connection.getResponseCode();
	    	// Enrollment maps 403 to a wrong enrollment code and 409 to a depleted one, both code
	    	// 101, before reading any error body.
	    	if (pResp == 403) {
	        	throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_bad_enrollmentcode)));
	    	}
	    	else if (pResp == 409) {
	        	throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_deplected_enrollmentcode)));
	    	}
	    	else if (pResp != 204) {
	        	input  = connection.getErrorStream();
	        	String resultErr = DtoJson.readStreamAsText(input);
	        	input.close();
	        	throw new LocalException(resultErr);
	    	}
		}
		catch (ServiceException ex) {
			throw ex;
		}
		catch (SSLException ex) {
			throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_sslconnection)));
		}
		catch (Exception ex) {
	       	throw new LocalException(ex.getMessage());
		}
    }
    
//Fill signer data
    public void putSignerData(String json, String signerId) throws ServiceException {
    	
	    NetworkChecker.ensureConnected(context);

		InputStream input = null;
		OutputStreamWriter wr = null;
		try {
	        // String.format builds the path, e.g. signer "s1" gives "signers/s1/signerdata"; the
	        // id is not encoded.
	        URL address = new URL(baseUrl + String.format("signers/%s/signerdata", signerId));
	        HttpURLConnection connection = (HttpURLConnection)address.openConnection();
	        connection.setRequestMethod("PUT");
	        connection.setRequestProperty("Authorization", BasicAuth.basicAuthHeader(context));
	        connection.setRequestProperty("Content-type", "application/json");
	        connection.setDoOutput(true);
	        
	        wr = new OutputStreamWriter(connection.getOutputStream(), "utf-8");
	        wr.write(json);
	        wr.flush();
	        wr.close();
	        
	    	int pResp = connection.getResponseCode();
	    	// Both 204 and 200 count as success; the empty branch just lets the method return.
	    	if (pResp == 204 || pResp == 200) {
	    		// OK
	    	}
	    	else {
	        	input  = connection.getErrorStream();
	        	String resultErr = DtoJson.readStreamAsText(input);
	        	input.close();
	        	throw new LocalException(resultErr);
	    	}
		}
		catch (ServiceException ex) {
			throw ex;
		}
		catch (SSLException ex) {
			throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_sslconnection)));
		}
		catch (Exception ex) {
	       	throw new LocalException(ex.getMessage());
		}
    }

//Post certificate request
    public void postCertRequest(String json) throws ServiceException {
    	try {
    		NetworkChecker.ensureConnected(context);
    		
    		OutputStreamWriter wr = null;
    		// Same transaction path as postDocuSignSignature with "/certrequest" appended, so
    		// AppState.accessToken must be set before this call.
    		URL address = new URL(baseUrl + "docusign/transaction/" + AppState.accessToken + "/certrequest");
    		HttpURLConnection connection = (HttpURLConnection)address.openConnection();
    		connection.setRequestMethod("POST");
    		// Unlike the DocuSign signature post, this call sends the device's Basic header, not
    		// the OAuth bearer token.
    		connection.setRequestProperty("Authorization", BasicAuth.basicAuthHeader(context));
    		connection.setRequestProperty("Content-type", "application/json");
    		connection.setDoOutput(true);
    		
    		wr = new OutputStreamWriter(connection.getOutputStream(), "utf-8");
    		wr.write(json);
    		wr.flush();
    		wr.close();
    		int pResp = connection.getResponseCode();
    		
    		if (pResp != 200 && pResp != 204) {
    			String resultErr = DtoJson.readStreamAsText(connection.getErrorStream());
    			throw new LocalException(resultErr);
    		}
    	}
    	catch (Exception ex) {
           	throw new ServiceException(new ErrorInfo(-1, ex.getMessage()));
    	}
    }
    
//Digital ID signature
    public void postDigitalIdSignature(String json, String signerId) throws ServiceException {

	    NetworkChecker.ensureConnected(context);

		InputStream input = null;
		OutputStreamWriter wr = null;
		try {
	        URL address = new URL(baseUrl + "digitalidsignature/" + signerId);
	        HttpURLConnection connection = (HttpURLConnection)address.openConnection();
	        connection.setRequestMethod("POST");
	        connection.setRequestProperty("Authorization", BasicAuth.basicAuthHeader(context));
	        connection.setRequestProperty("Content-type", "application/json");
	        connection.setDoOutput(true);
	        
	        wr = new OutputStreamWriter(connection.getOutputStream(), "utf-8");  
	        wr.write(json);
	        wr.flush();
	        wr.close();
	        
	    	int pResp = connection.getResponseCode();
	    	
	    	// A 403 means a wrong PIN and a 409 a blocked user, both code 101 with localized text;
	    	// a 500 becomes the localized post-signature error as a LocalException.
	    	if (pResp == 403) {
	    		throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_incorrect_didpin)));
	    	}
	    	else if (pResp == 409) {
	    		throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_diduser_blocked)));
	    	}
	    	else if (pResp == 500) {
	    		throw new LocalException(context.getResources().getString(R.string.error_post_signature));
	    	}
	    	else if (pResp != 204) {
	        	input  = connection.getErrorStream();
	        	String resultErr = DtoJson.readStreamAsText(input);
	        	input.close();
	        	throw new LocalException(resultErr);
	    	}
		}
		catch (ServiceException ex) {
			throw ex;
		}
		catch (SSLException ex) {
			throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_sslconnection)));
		}
		catch (Exception ex) {
	       	throw new LocalException(ex.getMessage());
		}
    }

//DocuSign transaction
    public DocuSignTransactionInfoDTO getDocuSignTransaction() throws ServiceException {

	    NetworkChecker.ensureConnected(context);
	    
		InputStream input = null;
		try {
	        // The transaction token from AppState is the final path segment; the call uses bearer
	        // auth, so requestOauthToken's result must already be stored in
	        // AppState.oauthResponse.
	        URL address = new URL(baseUrl + "docusign/transaction/" + AppState.accessToken);
	        HttpURLConnection connection = (HttpURLConnection)address.openConnection();
	        connection.setRequestMethod("GET");
	        connection.setRequestProperty("Authorization", "Bearer " + AppState.oauthResponse.access_token);
	        connection.setRequestProperty("Content-Type","application/json");
	        
	        if (connection.getResponseCode() == 200) {
		    	input = connection.getInputStream();
		    	DocuSignTransactionInfoDTO dsTransaction = DtoJson.parseDocuSignTransactionInfo(input);
		        input.close();
		        return dsTransaction;
	        }
	        else {
	        	input = connection.getErrorStream();
	        	throw new ServiceException(new ErrorInfo(101, "Error: " + DtoJson.readStreamAsText(input)));
	        }
		}
		catch (ServiceException ex) {
			throw ex;
		}
		catch (Exception ex) {
	       	throw new ServiceException(new ErrorInfo(101, "Error: " + ex.getMessage()));
		}
    }
    
//Geolocation (Subscription configuration)
    public SubscriptionConfigurationDTO getSubscriptionGeolocation() throws ServiceException {

	    NetworkChecker.ensureConnected(context);

		InputStream input = null;
		try {
	        // Reads the subscription's geolocation settings, with the same 403-not-enrolled
	        // handling as getSubscriptionAppearance.
	        URL address = new URL(baseUrl + "subscription/geolocation");
	        HttpURLConnection connection = (HttpURLConnection)address.openConnection();
	        connection.setRequestMethod("GET");
	        connection.setRequestProperty("Authorization", BasicAuth.basicAuthHeader(context));

	        int respCode = connection.getResponseCode();
	        if (respCode == 403) {
	        	throw new ServiceException(new ErrorInfo(105, context.getResources().getString(R.string.error_device_not_enrolled)));
	        }
	        else if (respCode != 200) {
	        	input = connection.getErrorStream();
	        	throw new LocalException(DtoJson.readStreamAsText(input));
	        }

	    	input  = connection.getInputStream();
	    	SubscriptionConfigurationDTO geoConfig = DtoJson.parseSubscriptionConfiguration(input);
	        input.close();
	        return geoConfig;
		}
		catch (ServiceException ex) {
			throw ex;
		}
		catch (Exception ex) {
	       	throw new LocalException(ex.getMessage());
		}
    }

//OAuth token
    public OauthResponseDTO requestOauthToken() throws ServiceException {
    	int pResp = 200;
    	
    	try {
    		NetworkChecker.ensureConnected(context);
    		
    		// The device id is sent as the OAuth username, so the token is tied to this
    		// installation.
    		String username = DeviceIdProvider.getOrCreateDeviceId(context);
    		
    		OauthRequestDTO oauthReq = new OauthRequestDTO();
    		oauthReq.grant_type = AppState.oauthGrantType;
    		// The request carries an empty password; grant type and scope come from AppState and
    		// must be set before the call.
    		oauthReq.password = "";
    		oauthReq.scope = AppState.oauthScope;
    		oauthReq.username = username;

    		String json = DtoJson.serializeOauthRequest(oauthReq);
    		
            // The Basic credential is "clientId:apiKey" taken from AppState, Base64 encoded on one
            // line with the URL-safe alphabet, so '+' and '/' come out as '-' and '_'.
            String auth = AppState.oauthClientId + ":" + AppState.apiKey;
            String authHeader = new String(Base64.encode(auth.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
            
    		InputStream input = null;
    		OutputStreamWriter wr = null;
    		// Only this call uses the management root picked in the constructor, not baseUrl.
    		URL address = new URL(mngUrl + "oauth/token");
    		HttpURLConnection connection = (HttpURLConnection)address.openConnection();
    		connection.setRequestMethod("POST");
    		connection.setRequestProperty("Authorization", "Basic " + authHeader.trim());
    		connection.setRequestProperty("Content-type", "application/json");
    		connection.setDoOutput(true);
    		
    		wr = new OutputStreamWriter(connection.getOutputStream(), "utf-8");
    		wr.write(json);
    		wr.flush();
    		wr.close();
    		pResp = connection.getResponseCode();
            
	        // A non-200 raises a code 101 error with the server's body, but the catch-all below
	        // catches it too and re-raises it with code -1.
	        if (pResp != 200) {
	        	input = connection.getErrorStream();
	        	throw new ServiceException(new ErrorInfo(101, "Error: " + DtoJson.readStreamAsText(input)));
	        }

            input = connection.getInputStream();
	    	OauthResponseDTO oauthResp = DtoJson.parseOauthResponse(input);
	        input.close();
	        return oauthResp;
    	}
    	catch (Exception ex) {
           	throw new ServiceException(new ErrorInfo(-1, ex.getMessage()));
    	}
    }
 
//Get pending signatures for specific users
    public List<SignerDocumentDTO> getPendingSignaturesForUsers (List<String> userIds) throws ServiceException {
    	
    	// Collects the pending signatures of every user in list order, one request per user.
    	List<SignerDocumentDTO> tmpAllSignatures = new ArrayList<SignerDocumentDTO>();
    	
    	// Code 103 from getUserPendingSignatures only means this user has nothing pending, so it
    	// is skipped; any other error stops the loop and is rethrown at once, dropping what was
    	// already gathered.
    	for (int i = 0; i < userIds.size(); i++) {
    		try {
            	List<SignerDocumentDTO> list = getUserPendingSignatures(userIds.get(i));
	        	tmpAllSignatures.addAll(list);
    		} catch(ServiceException e) {
    			//Error 103 only means this user has no pending signatures
    			if (e.getError().code != 103)
    				throw e;
    		}
    	}
    		
    	//Check if something has been obtained
    	if (tmpAllSignatures.size() == 0) {
    		String idStr = userIds.get(0);
    		for (int i = 1; i < userIds.size(); i++) {
    			idStr = idStr + "," + userIds.get(i);
    		}
    		// More than one id picks the plural no-pending message and a single id the singular
    		// one; both use code 103.
    		if (userIds != null && userIds.size() > 1) {
    			throw new ServiceException(new ErrorInfo(103, context.getResources().getString(R.string.error_no_users_pending_signatures) + " " + idStr));
    		}
    		else {
    			throw new ServiceException(new ErrorInfo(103, context.getResources().getString(R.string.error_no_user_pending_signatures) + " " + idStr));
    		}
    	}

        return tmpAllSignatures;
    }

//Get RGPD agree text
    public RGPDAgreeTextDTO getRgpdAgreeText(String signerId, String languageId) throws ServiceException {

	    NetworkChecker.ensureConnected(context);
		
		InputStream input = null;
		try {
	        // Same shape as getRgpdText but fetches the agreement text for the signer in the given
	        // language.
	        URL address = new URL(baseUrl + "pendingsignatures/" + signerId + "/rgpdagreetext/" + languageId);
	        HttpURLConnection connection = (HttpURLConnection)address.openConnection();
	        connection.setRequestMethod("GET");
	        connection.setRequestProperty("Authorization", BasicAuth.basicAuthHeader(context));
	        
	        if (connection.getResponseCode() == 200) {
		    	input  = connection.getInputStream();
		    	RGPDAgreeTextDTO rgpdAgree = DtoJson.parseRgpdAgreeText(input);
		        input.close();
		        return rgpdAgree;
	        }
	        else {
	        	input = connection.getErrorStream();
	        	throw new LocalException(DtoJson.readStreamAsText(input));
	        }
		}
		catch (Exception ex) {
	       	throw new LocalException(ex.getMessage());
		}
    }

//Device authorization (403 means the device is not enrolled)
    public boolean isDeviceAuthorized() throws ServiceException {
    	 
    	// The device counts as authorized unless the server answers 403; any other status,
    	// including 404 or 500, gives true.
    	boolean isAuthorized = true;
		NetworkChecker.ensureConnected(context);
		
		try {
	        URL address = new URL(baseUrl + "pendingsignatures/device/");
	        HttpURLConnection connection = (HttpURLConnection)address.openConnection();
	        connection.setRequestMethod("GET");
	        connection.setRequestProperty("Authorization", BasicAuth.basicAuthHeader(context));

	        // Reuses the device pending-signatures endpoint as a probe and looks only at the
	        // status, never reading the body.
	        if (connection.getResponseCode() == 403) {
	        	isAuthorized = false;
	        }
	        return isAuthorized;
		}
		catch (Exception ex) {
	       	throw new LocalException(ex.getMessage());
		}
    }

//Rendered Page
    public DocRenderedPagesDTO getRenderedPage (String signerId, int pageNumber) throws ServiceException {

	    NetworkChecker.ensureConnected(context);

		InputStream input = null;
		try {
	        // The page number is formatted with %d, so page 3 of signer "s1" gives
	        // "signers/s1/documentrendered/pages/3".
	        URL address = new URL(baseUrl + String.format("signers/%s/documentrendered/pages/%d", signerId, pageNumber));
	        HttpURLConnection connection = (HttpURLConnection)address.openConnection();
	        connection.setRequestMethod("GET");
	        connection.setRequestProperty("Authorization", BasicAuth.basicAuthHeader(context));

	        if (connection.getResponseCode() == 200) {
		    	input  = connection.getInputStream();
		    	DocRenderedPagesDTO docPages = DtoJson.parseDocRenderedPages(input);
		        input.close();
		        return docPages;
	        }
	        else {
	        	input = connection.getErrorStream();
	        	throw new LocalException(DtoJson.readStreamAsText(input));
	        }
		}
		catch (ServiceException ex) {
			throw ex;
		}
		catch (SSLException ex) {
			throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_sslconnection)));
		}
		catch (Exception ex) {
	       	throw new LocalException(ex.getMessage());
		}
    }
    
//Disclaimer text
    public DisclaimerTextResponseDTO getDisclaimerText(String signerId, String disclaimerId, String languageId) throws ServiceException {

	    NetworkChecker.ensureConnected(context);

		InputStream input = null;
		try {
	        // Signer, disclaimer and language ids fill three path segments in that order, none of
	        // them encoded.
	        URL address = new URL(baseUrl + String.format("pendingsignatures/%s/disclaimertext/%s/%s", signerId, disclaimerId, languageId));
	        HttpURLConnection connection = (HttpURLConnection)address.openConnection();
	        connection.setRequestMethod("GET");
	        connection.setRequestProperty("Authorization", BasicAuth.basicAuthHeader(context));

	        if (connection.getResponseCode() == 200) {
		    	input  = connection.getInputStream();
		    	DisclaimerTextResponseDTO disclaimerText = DtoJson.parseDisclaimerText(input);
		        input.close();
		        return disclaimerText;
	        }
	        else {
	        	input = connection.getErrorStream();
	        	throw new LocalException(DtoJson.readStreamAsText(input));
	        }
		}
		catch (ServiceException ex) {
			throw ex;
		}
		catch (SSLException ex) {
			throw new ServiceException(new ErrorInfo(101, context.getResources().getString(R.string.error_sslconnection)));
		}
		catch (Exception ex) {
	       	throw new LocalException(ex.getMessage());
		}
    }
    

}
