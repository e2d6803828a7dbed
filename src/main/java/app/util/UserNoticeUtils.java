/*
 * Reads AppState.signerDocument.SignerDTO.UserNotices and counts or fetches notices by type, with
 * type 1 as default and type 0 as alternate. Every method reads that shared state directly, so it
 * must be set before any call. A null notice array counts as zero and gives an empty list, while
 * the index-based methods address the raw array across both types.
 */
package app.util;

import java.util.ArrayList;

import app.core.AppState;
import app.exception.LocalException;
import app.net.DtoJson;
import validatedid.android.DTOs.UserNoticeRadioButtonSingleChoiceDTO;
import validatedid.android.customViews.LabeledValue;

public class UserNoticeUtils {
	/**
	 * Compared with each notice's UserNoticeType; being public and non-final, a change here alters
	 * every count and filter in this class.
	 */
	public static int alternateNoticeType = 0;
	
	public static int defaultNoticeType = 1;
	
	/**
	 * Reads the shared AppState.signerDocument and takes only default-type notices. A parse
	 * failure adds an empty label, so the list length still equals countDefaultNotices.
	 */
	public static ArrayList<LabeledValue> getNoticeTextViews(){
		ArrayList<LabeledValue> result = new ArrayList<LabeledValue>();
		if(AppState.signerDocument.SignerDTO.UserNotices == null)
			return result;
		for(int i=0; i<AppState.signerDocument.SignerDTO.UserNotices.length; i++){
			if(AppState.signerDocument.SignerDTO.UserNotices[i].UserNoticeType == defaultNoticeType){
				try {
					// Default notices are parsed as checkbox notices and only their text is kept,
					// each paired with 0.
					result.add(new LabeledValue(DtoJson.parseUserNoticeCheckbox(AppState.signerDocument.SignerDTO.UserNotices[i].UserNoticeObject).Text, 0));
				} catch (Exception e) {
					result.add(new LabeledValue("", 0));
				}
			}
		}
		return result;
	}

	public static int countDefaultNotices(){
		if(AppState.signerDocument.SignerDTO.UserNotices == null)
			return 0;
		int result = 0;
		for(int i=0; i<AppState.signerDocument.SignerDTO.UserNotices.length; i++){
			if(AppState.signerDocument.SignerDTO.UserNotices[i].UserNoticeType == defaultNoticeType){
				result++;
			}
		}
		return result;
	}

	public static int countAlternateNotices(){
		if(AppState.signerDocument.SignerDTO.UserNotices == null)
			return 0;
		int result = 0;
		for(int i=0; i<AppState.signerDocument.SignerDTO.UserNotices.length; i++){
			if(AppState.signerDocument.SignerDTO.UserNotices[i].UserNoticeType == alternateNoticeType){
				result++;
			}
		}
		return result;
	}

	/**
	 * index counts over all notices of both types, not over the filtered list from
	 * getNoticeTextViews; an index outside the array throws.
	 */
	public static int getNoticeType(int index){

		return AppState.signerDocument.SignerDTO.UserNotices[index].UserNoticeType;
	}
	
	public static UserNoticeRadioButtonSingleChoiceDTO getRadioNotice(int index) throws LocalException{
		try {
			// Parses the notice at index as a radio button notice whatever its type; a
			// LocalException from parsing is rethrown with a prefix, while other exceptions
			// propagate unchanged.
			return DtoJson.parseRadioButtonNotice(AppState.signerDocument.SignerDTO.UserNotices[index].UserNoticeObject);
		} catch (LocalException e) {
			throw new LocalException("Error trying to get user notice. " + e.getMessage());
		}
	}
}
