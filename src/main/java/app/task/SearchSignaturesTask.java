package app.task;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.List;

import validatedid.android.DTOs.SearchTermsDTO;
import validatedid.android.DTOs.SearchTermsDTO.SearchTermsType;
import validatedid.android.DTOs.SignerDocumentDTO;
import validatedid.android.activities.SelectSignatureActivity;
import app.core.AppState;
import app.exception.ErrorInfo;
import app.exception.ServiceException;
import app.net.ServerApi;
import app.util.DocumentSync;
import app.util.PendingSignatureList;
import app.util.PreferencesHelper;

/**
 * Searches the server for pending signatures and stores the results and the derived pending list
 * in AppState. Snapshots are synced only when something is found; with no documents the activity
 * closes.
 */
public class SearchSignaturesTask extends AsyncTask<SelectSignatureActivity, Void, SelectSignatureActivity>
{
	private boolean failed;
	private ErrorInfo error;
	private boolean hasDocuments;
	
	@Override
	protected SelectSignatureActivity doInBackground(SelectSignatureActivity... params)
	{
		failed = false;
		hasDocuments = false;
		
		ServerApi serverApi = new ServerApi(params[0]);
		List<SignerDocumentDTO> signerDocuments;
		boolean certCheck = false;
		
		try
		{	
			SearchTermsDTO searchTerms = new SearchTermsDTO();
		    searchTerms.Terms = new HashMap<String, String>();
			
			// signatureType picks the term. A user search uses the first userIds entry as
			// signer ID and a tag search uses tag. Anything else falls back to this
			// device's name.
			if (AppState.signatureType.equals("VID_SIGNATURES_USER") && (AppState.userIds != null) && (AppState.userIds.size() > 0))
			{
				searchTerms.Terms.put(SearchTermsType.SignerId.toString(), AppState.userIds.get(0));
		        // More than one signer id is looked up directly instead of by search terms
		        if (AppState.userIds.size() > 1)
		        {
		        	certCheck = true;
		        }
			}
			else if (AppState.signatureType.equals("VID_SIGNATURES_TAG") && (AppState.tag != null) && !"".equals(AppState.tag))
			{
				searchTerms.Terms.put(SearchTermsType.Tag.toString(), AppState.tag);
			}
			else
			{
				searchTerms.Terms.put(SearchTermsType.Device.toString(), PreferencesHelper.getDeviceName(params[0]));
			}
			
			// The preference tag is added only outside another app's request. Its key is the Tag key, so
			// it replaces a tag set above.
			if (!AppState.externalRequest)
			{
				String tag = PreferencesHelper.getFilterTag(params[0]);
				if ((tag != null) && !"".equals(tag))
				{
					searchTerms.Terms.put(SearchTermsType.Tag.toString(), tag);
				}
			}
			
			if (certCheck)
		    {
		    	signerDocuments = serverApi.getPendingSignaturesForUsers(AppState.userIds);
		    }
		    else
		    {
		    	signerDocuments = serverApi.searchPendingSignatures(searchTerms);
		    }
			
			// Stored even when empty, so the previous result is never left in AppState after a
			// successful search.
			AppState.signerDocuments = signerDocuments;
			AppState.pendingSignatures = PendingSignatureList.buildPendingDocuments(AppState.signerDocuments, false, params[0]);
			
			if (signerDocuments.size() > 0)
			{
				DocumentSync.syncSnapshots(AppState.pendingSignatures, params[0]);
				hasDocuments = true;
			}
		}
		catch (ServiceException serviceEx)
		{
			failed = true;
			error = serviceEx.getError();
		}
		
	    return params[0];
	}

	@Override
	protected void onPostExecute(SelectSignatureActivity activity) 
	{
	    if (!failed)
	    {
	    	if (hasDocuments)
	    	{
	    		activity.resetView();
	    	}
	    	else
	    	{
	    		activity.finish();
	    	}
	    }
	    else
		{
			int code = error.code;
			// Errors 102 and 103 mark the activity as cancelled before the message is shown.
			if ((code == 102) || (code == 103))
			{
				activity.cancelled = true;
			}
			activity.showOperationResult(error, true);
		}
	}
}
