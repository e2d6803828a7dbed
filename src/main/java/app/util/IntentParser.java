/*
 * Turns an incoming Android intent into launch settings stored in static AppState fields, which
 * later code reads. handleIntent first resets the external-request fields, then tries three
 * request forms in a fixed priority: a data URI whose path segments name the mode, boolean extras
 * with companion string extras, and a local-document payload. Any invalid or missing parameter
 * ends the parse with a ServiceException carrying code 107; otherwise the caller's defaults are
 * kept. Local-document payloads are accepted as JSON or as Base64-encoded JSON and then installed
 * as a fresh signing session.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import app.core.AppState;
import app.exception.ErrorInfo;
import app.exception.ServiceException;
import validatedid.android.DTOs.LocalDocumentDTO;
import validatedid.android.vidsignerdroid.R;

public class IntentParser {

	
	/**
	 * Resets the three shared fields first so values from an earlier intent do not carry into this
	 * one; tag, accessToken and the local-document fields are not reset here. The URI check wins
	 * over the extras, so an intent with both a data URI and VID_SHOW_SIGNATURE is handled only
	 * from its path.
	 */
	public static  void handleIntent(Intent intent,Activity activity, String showSignatureType, List<String> documentIds) throws ServiceException{
		
		AppState.externalRequest = false;
		AppState.signatureType = null;
		AppState.userIds = null;
		if (hasDataUri(intent)){
			handlePathSegments(activity,intent );							
	    } else if ( hasSignatureExtra(intent) ){
	    	handleSignatureExtras(intent);
		} else if (hasLocalDocumentExtra(intent)){
	    	String doc = intent.getStringExtra("VID_LOCAL_DOCUMENT");
			loadLocalDocument(doc, activity);
		} else{
	    	// With no recognised request, the caller-supplied type and id list are used and
	    	// externalRequest stays false.
	    	AppState.signatureType = showSignatureType;
	    	AppState.userIds = documentIds;
		}
	}
	
	
	/**
	 * Accepts only the three listed mode names, compared case-sensitively; null or any other
	 * string, such as vid_signatures_user, throws code 107 with the rejected value in the message.
	 */
	public static String getSignatureType(Intent intent) throws ServiceException{
		String signatureType = intent.getStringExtra("VID_SHOW_SIGNATURE_TYPE");
		if ( signatureType==null || ( !signatureType.equals("VID_SIGNATURES_DEVICE")   
				                 &&   !signatureType.equals("VID_SIGNATURES_USER") 
				                 &&   !signatureType.equals("VID_SIGNATURES_TAG")) )				
				throw new ServiceException(new ErrorInfo(107,"El parámetro tiene un valor no válido. Parámetro VID_SHOW_SIGNATURE_TYPE contiene el valor no válido: "+signatureType));
		
		
		return signatureType;
	}
	
	/**
	 * A missing or empty extra throws; otherwise "a+b+c" becomes the list [a, b, c].
	 */
	public static List<String> getUserIds(Intent intent) throws ServiceException{
		
		String userIdParameter = intent.getStringExtra("VID_USER_ID");		
		if ( userIdParameter==null || userIdParameter.equals("")){
			throw new ServiceException(new ErrorInfo(107,"El parámetro tiene un valor no válido. Parámetro VID_USER_ID está vacío"));
		}else
			return splitUserIds(userIdParameter);		
	}
	
	/**
	 * Returns the tag unchanged; null or empty throws code 107.
	 */
	public static String getTag(Intent intent) throws ServiceException{
		
		String tag = intent.getStringExtra("VID_TAG");
		if ( tag==null || tag.equals("") ){
			throw new ServiceException(new ErrorInfo(107,"El parámetro tiene un valor no válido. Parámetro VID_TAG está vacío"));
		}else
			return  tag;		
	}
	
	
	
	public static boolean hasDataUri(Intent intent){
		Uri data = intent.getData();
		return  data != null;
		
	}
	
	public static boolean hasSignatureExtra(Intent intent){
		return intent.getBooleanExtra("VID_SHOW_SIGNATURE",false) ;
	}
	
	/**
	 * True when any of the three forms handleIntent recognises is present, so callers can test
	 * before parsing.
	 */
	public static boolean hasAnyRequest(Intent intent){
		return  	hasDataUri(intent)
				||  hasSignatureExtra(intent)
				||  hasLocalDocumentExtra(intent);			
	}
	
	public static boolean hasLocalDocumentExtra(Intent intent){
		return intent.getBooleanExtra("VID_SHOW_LOCAL_DOCUMENT", false);
	}

	
	/**
	 * StringTokenizer drops empty tokens, so "a++b" gives [a, b], "+a+" gives [a], and a string of
	 * only "+" gives an empty list.
	 */
	private static  List<String> splitUserIds(String userId){
		List<String> result = new ArrayList<String>();
		StringTokenizer tk = new StringTokenizer(userId,"+");
		while (tk.hasMoreTokens()){
			result.add(tk.nextToken());
		}
		return result;
	}
	
	/**
	 * Any parse failure is swallowed and reported as null so parseLocalDocument can try the Base64
	 * form next.
	 */
	private static LocalDocumentDTO parseLocalDocumentJson(String text){
		try{
			return DocumentHelper.parseLocalDocument(text);
			
		}catch(Exception ex){
			
		}
		return null;
	}
	
	/**
	 * Decodes with NO_WRAP, then builds the text with the platform default charset; invalid Base64
	 * or a failed parse both yield null.
	 */
	private static LocalDocumentDTO parseBase64LocalDocument(String text){
		try{						
			
			byte[] plainBytes = Base64.decode(text,Base64.NO_WRAP);
			text = new String(plainBytes);
			return DocumentHelper.parseLocalDocument(text);
			
		}catch(Exception ex){
			
		}
		return null;
	}
	
	/**
	 * externalRequest is set before validation, so if getSignatureType throws it stays true while
	 * signatureType keeps its earlier value. The device mode reads no further extra.
	 */
	public static void handleSignatureExtras(Intent intent) throws ServiceException {
		
		AppState.externalRequest = true;
		AppState.signatureType = getSignatureType(intent);
		
		if (AppState.signatureType.equals("VID_SIGNATURES_USER")){
			AppState.userIds = getUserIds(intent); 
		} else if (AppState.signatureType.equals("VID_SIGNATURES_TAG")) {
			AppState.tag = getTag(intent);
		}
		
	}

	/**
	 * The first path segment selects the mode and the segment count is checked per mode; for
	 * example /VID_SIGNATURES_USER/a+b has two segments and yields userIds [a, b], while
	 * /VID_SIGNATURES_DEVICE/x has two and is rejected. AppState is written only after a mode's
	 * checks pass.
	 */
	public static void handlePathSegments(Activity activity, Intent intent) throws ServiceException {
		
		List<String> pathSegments = intent.getData().getPathSegments();
		
		if ( pathSegments.size()<=0){					
			throw new ServiceException(new ErrorInfo(107,activity.getString(R.string.error_bad_param_number) ));
		} else if (pathSegments.get(0).equals("VID_SIGNATURES_DEVICE") ){
			
			// One or three segments are accepted; no segment after the mode name is read.
			if ( pathSegments.size()!=1 && pathSegments.size()!=3){								
				throw new ServiceException(new ErrorInfo(107,activity.getString(R.string.error_bad_param_number) ));
			}
			
			AppState.externalRequest = true;
			AppState.signatureType = "VID_SIGNATURES_DEVICE";
			
		} else if (pathSegments.get(0).equals("VID_SIGNATURES_USER") ){
			
			if ( pathSegments.size()!=2 && pathSegments.size()!=4){								
				throw new ServiceException(new ErrorInfo(107,activity.getString(R.string.error_bad_param_number) ));
			}else if ( pathSegments.get(1).equals("")){
				throw new ServiceException(new ErrorInfo(107,activity.getString(R.string.error_bad_param_emptyuserid)));
			}
			
			AppState.externalRequest = true;
			AppState.signatureType = "VID_SIGNATURES_USER";
			// Uses the same "+" splitting as the extra form, so empty ids between separators are
			// dropped.
			AppState.userIds =   splitUserIds(pathSegments.get(1));
		} else if (pathSegments.get(0).equals("VID_SIGNATURES_TAG")) {
			
			if ( pathSegments.size()!=2 && pathSegments.size()!=4 ) {
				throw new ServiceException(new ErrorInfo(107,activity.getString(R.string.error_bad_param_number) ));
			} else if ( pathSegments.get(1).equals("") ){
				throw new ServiceException(new ErrorInfo(107,activity.getString(R.string.error_bad_param_emptytag)));		
			}
			
			AppState.externalRequest = true;
			AppState.signatureType = "VID_SIGNATURES_TAG";
			AppState.tag = pathSegments.get(1);
			
		} else if (pathSegments.get(0).equals("VID_DOCUSIGN_DOCUMENT") ){
			
			// At least four segments are required; segment 1 becomes the access token and the
			// refresh token is set to an empty string.
			if ( pathSegments.size()<4){
				throw new ServiceException(new ErrorInfo(107,activity.getString(R.string.error_bad_param_number) ));
			}else if ( pathSegments.get(1).equals("")){
				throw new ServiceException(new ErrorInfo(107,activity.getString(R.string.error_bad_param_emptyuserid)));
			}
			
			AppState.externalRequest = true;
			AppState.signatureType = "VID_DOCUSIGN_DOCUMENT";
			AppState.accessToken = pathSegments.get(1);
			AppState.refreshToken = "";
			
		} else if ( pathSegments.get(0).equals("VID_DOCUSIGNQUALIFIED_DOCUMENT") ){			
			
			// At least six segments are required; the refresh token is the last segment, so with
			// seven segments it is segment 6.
			if (pathSegments.size()<6){
				throw new ServiceException(new ErrorInfo(107,activity.getString(R.string.error_bad_param_number) ));
			}else if( pathSegments.get(1).equals("")){
				throw new ServiceException(new ErrorInfo(107,activity.getString(R.string.error_bad_param_emptyuserid)));
			}
			
			AppState.externalRequest = true;
			AppState.signatureType = "VID_DOCUSIGNQUALIFIED_DOCUMENT";	
			AppState.accessToken = pathSegments.get(1);
			AppState.refreshToken =  pathSegments.get(pathSegments.size()-1);
		} else if ( pathSegments.get(0).equals("VID_SHOW_LOCAL_DOCUMENT")){
			
			// Expected shape is /VID_SHOW_LOCAL_DOCUMENT/true/VID_LOCAL_DOCUMENT/payload, with
			// "true" matched in any case; six segments are also accepted but the last two are not
			// read.
			if (pathSegments.size()!=4 && pathSegments.size()!=6) {
				throw new ServiceException(new ErrorInfo(107,activity.getString(R.string.error_bad_param_number)));
			} else if (!pathSegments.get(1).toLowerCase().equals("true")
					|| !pathSegments.get(2).equals("VID_LOCAL_DOCUMENT")
					|| pathSegments.get(3).equals("") ) {
				throw new ServiceException(new ErrorInfo(107,activity.getString(R.string.error_bad_param_signaturetype) +  " " + pathSegments.get(0)));
			}
			
			loadLocalDocument(pathSegments.get(3), activity);
			
		}else{
			// An unknown mode name is reported with the rejected segment appended to the message.
			throw new ServiceException(new ErrorInfo(107,activity.getString(R.string.error_bad_param_signaturetype) +  " " + pathSegments.get(0) ));
		}
	}

	
	/**
	 * Validates and parses the payload, fills in missing document content from the file named in
	 * FileName, then starts a new local-document session with a fresh GUID and cleared signer
	 * state. externalRequest and localDocumentMode are set as soon as parsing succeeds, so they
	 * remain set if reading the PDF then fails.
	 */
	public static void loadLocalDocument(String params, Activity activity) throws ServiceException{
		LocalDocumentDTO parsed = null;		
		try{			
			if (params == null || params.equals(""))
				throw new ServiceException(new ErrorInfo(107,"Request empty"));
						
			parsed = parseLocalDocument(params);
			
			if (parsed == null) {
				throw new ServiceException(new ErrorInfo(107,
						"Malformed request"));
			} else {
				AppState.externalRequest = true;
				AppState.localDocumentMode = true;
			}
			
			try {
				if (parsed.DocContent == null || parsed.DocContent.equals("")) {
					parsed.DocContent = LocalStorage.readPdfAsBase64(parsed.FileName);
				}
			} catch (Exception ex) {
				throw new ServiceException(new ErrorInfo(107, ex.getMessage()));
			}
			
	
			AppState.localDocumentGuid = DocumentHelper.generateGuid();
			AppState.localDocument = parsed;
			// The same GUID is stored in AppState and on the DTO so either can identify the
			// document.
			parsed.LocalDocumentGUID = AppState.localDocumentGuid;
			AppState.selectedSignerIndex = -1;
			AppState.signaturesBySigner = new HashMap<>();
			AppState.savedDocumentGuid = "";
			AppState.localDocumentResult = -1;
			AppState.runSettings = AppState.localDocument.RunSettigns;			
			
		} catch (ServiceException ex) {
			// Every ServiceException leaving this method, including those built above, is forced
			// to code 107 and clears savedDocumentGuid before being rethrown.
			ex.getError().code = 107;
			
			AppState.savedDocumentGuid = "";
			throw ex;			
		}
	}

	/**
	 * JSON is tried first; only when that yields null is the text treated as Base64-encoded JSON,
	 * and text failing both gives null.
	 */
	private static LocalDocumentDTO parseLocalDocument(String params) {
		LocalDocumentDTO parsed;
		parsed =  parseLocalDocumentJson(params);		
		if (parsed == null)
		{	
			//Test if is base 64 encoded
			parsed = parseBase64LocalDocument(params);
		}
		return parsed;
	}
	
}
