/*
 * Abandons the current signing session. In local document mode it only resets the in-memory state
 * for the local document. Otherwise it deletes a local document's files, or marks the current
 * signer's offline signature as Rejected, and then reloads the offline pending and processed
 * lists. Success marks the document loaded, dismisses both dialogs and finishes the activity. A
 * ServiceException is reported and the reject dialog's buttons are restored.
 */
package app.task;

import android.os.AsyncTask;

import java.util.HashMap;

import validatedid.android.activities.SignDocActivity;
import app.core.AppState;
import app.exception.ErrorInfo;
import app.exception.ServiceException;
import app.util.DocumentHelper;
import app.util.OfflineDocumentStore;
import app.util.PendingDocuments;
import validatedid.android.DTOs.SignerDocumentDTO;

public class SignDocResetTask extends AsyncTask<SignDocActivity, Void, SignDocActivity>
{
	private ErrorInfo error;
	private boolean failed;
	
	@Override
	protected SignDocActivity doInBackground(SignDocActivity... params)
	{
		failed = false;
		
		try
		{
			if (AppState.localDocumentMode)
			{
				// Every local-document field is reset together, so no earlier selection,
				// signatures or document lists carry over.
				AppState.localDocument = null;
				AppState.selectedSignerIndex = -1;
				AppState.signaturesBySigner = new HashMap<>();
				AppState.localDocumentGuid = "";
				AppState.localDocumentResult = 108;
				AppState.savedDocumentGuid = "";
				AppState.signerDocuments = null;
				AppState.offlinePendingDocuments = null;
				AppState.offlineProcessedDocuments = null;
			}
			else
			{
				// A local document is removed entirely. A server-backed one keeps its files but
				// records this signer as Rejected for the next offline sync.
				if (AppState.signerDocument.local)
				{
					DocumentHelper.cleanupDocument(AppState.signerDocument.DocGUI, params[0]);
				}
				else
				{
					OfflineDocumentStore.updateSignatureStatus(AppState.signerDocument.DocGUI, AppState.signerDocument.SignerDTO.SignerGUI, SignerDocumentDTO.SignatureStatusType.Rejected, params[0]);
				}
				
				// The lists are reloaded after the change so they no longer show the abandoned
				// signature.
				AppState.offlinePendingDocuments = PendingDocuments.listPendingDocuments(params[0]);
				AppState.offlineProcessedDocuments = PendingDocuments.listDocuments(params[0]);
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
	protected void onPostExecute(SignDocActivity activity) 
	{
		if (!failed)
		{
			// Set before the dialogs close and the activity finishes.
			AppState.documentLoaded = true;
			activity.rejectDialog.dismiss();
			activity.signaturePanel.dismiss();
		    activity.finish();
		}
		else
		{
			activity.showOperationResult(error, false);
			// The buttons are restored first, so the dialog is ready for the next attempt before
			// it is dismissed.
			activity.rejectDialog.showButtons();
			activity.rejectDialog.dismiss();
		}
	}
}
