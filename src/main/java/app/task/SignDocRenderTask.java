/*
 * Builds a signature request from the document GUID, the signature bitmap, the activity's
 * signature location, per-page positions and rotations, and the form data, then posts it for the
 * current signer. The signature panel is enabled again on both outcomes. Success removes the
 * current signature from the pending list and shows the completion dialog. Failure reports the
 * error and reopens the signature pad.
 */
package app.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import validatedid.android.activities.SignDocActivity;
import app.core.AppState;
import app.exception.ErrorInfo;
import app.exception.LocalException;
import app.exception.ServiceException;
import app.net.DtoJson;
import app.net.ServerApi;
import app.util.PendingSignatureList;

public class SignDocRenderTask extends AsyncTask<SignDocActivity, Void, SignDocActivity>
{
	private String docGuid;
	private Bitmap image;
	/**
	 * Passed unchanged to buildSignatureRequest together with rotations.
	 */
	private int[] positions;
	private boolean[] rotations;
	private String form;
	private ErrorInfo error;
	private boolean failed;
	
	public SignDocRenderTask(String documentGuid, Bitmap sigImage, int[] localPositions, boolean[] docRotations, String formData)
	{
		docGuid = documentGuid;
		image = sigImage;
		positions = localPositions;
		rotations = docRotations;
		form = formData;
	}
	
	@Override
	protected SignDocActivity doInBackground(SignDocActivity... params)
	{
		failed = false;
		
		ServerApi serverApi = new ServerApi(params[0]);
		
		try
		{
			// getSignatureLocation is read here on the background thread, just before the request
			// is built.
			String data = DtoJson.buildSignatureRequest(docGuid, image, params[0].getSignatureLocation(), positions, rotations, form, params[0]);
			serverApi.postDigitalIdSignature(data, AppState.signerDocument.SignerDTO.SignerGUI);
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
		// Runs before the outcome check, so the panel is usable again whether or not the post
		// succeeded.
		activity.enableSignaturePanel();
		
		if (!failed)
		{
			try
			{
				// Set before the removal, so it stays true even if removeCurrentSignature throws.
				AppState.previewShown = true;
			    PendingSignatureList.removeCurrentSignature();
			    activity.showCompletionDialog();
			}
			catch (LocalException localEx)
			{
				// The signature was already accepted by the server, so a local failure here is
				// reported and the activity is closed.
				activity.showOperationResult(localEx.getError(), true);
				activity.finish();
			}
		}
		else
		{
			activity.showOperationResult(error, false);
			// Reopening the pad lets the user sign again after the error.
			activity.signaturePanel.showSignaturePad();
		}
	}
}
