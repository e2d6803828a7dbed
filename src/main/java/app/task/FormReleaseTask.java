/*
 * Sends an empty rejection reason for the current signer of AppState.signerDocument from a
 * FormActivity. On success it marks the document loaded, removes it from the pending list and
 * moves the reject dialog to its end state. On failure it reports the error, restores the dialog's
 * buttons and dismisses it. Only a LocalException also sets pendingSubmit on the activity.
 */
package app.task;

import android.os.AsyncTask;

import validatedid.android.activities.FormActivity;
import app.core.AppState;
import app.exception.ErrorInfo;
import app.exception.LocalException;
import app.exception.ServiceException;
import app.net.DtoJson;
import app.net.ServerApi;
import app.util.PendingSignatureList;

public class FormReleaseTask extends AsyncTask<FormActivity, Void, FormActivity>
{
	private ErrorInfo error;
	/**
	 * True only when the failure was a LocalException. A ServiceException leaves it false.
	 */
	private boolean retryable;
	private boolean failed;

	@Override
	protected FormActivity doInBackground(FormActivity... params)
	{
		failed = false;
		retryable = false;
		
		ServerApi serverApi = new ServerApi(params[0]);
		
		try
		{
			String rejectedData = DtoJson.serializeRejectionReason("");
			serverApi.postRejectedSignature(rejectedData, AppState.signerDocument.SignerDTO.SignerGUI);
		}
		catch (LocalException localEx)
		{
			failed = true;
			retryable = true;
			error = localEx.getError();
		}
		catch (ServiceException serviceEx)
		{
			failed = true;
			error = serviceEx.getError();
		}
		    
		return params[0];
	}

	@Override
	protected void onPostExecute(FormActivity activity) 
	{
		if (!failed)
		{
			try
			{
				// This is set before the removal, so it stays true even when removePendingDocument
				// throws.
				AppState.documentLoaded = true;
			    PendingSignatureList.removePendingDocument(AppState.signerDocument.DocGUI);
			    activity.rejectDialog.showRejectEnd();
			}
			catch (LocalException localEx)
			{
				// The server has already accepted the rejection here, so a local removal failure
				// is reported and the activity is closed.
				activity.showOperationResult(localEx.getError(), true);
				activity.finish();
			}
		}
		else
		{
			if (retryable)
			{
				// Marked before the error is shown.
				activity.pendingSubmit = true;
			}
			activity.showOperationResult(error, false);
			activity.rejectDialog.showButtons();
			activity.rejectDialog.dismiss();
		}
	}
}
