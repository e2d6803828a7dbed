/*
 * Uploads the form answers in AppState.formData for the current signer, then loads rendered pages
 * into AppState.renderedPages. A local document is rendered whole by its GUI, and any other
 * document gets only page 1 by signer GUI. On success it opens SignDocActivity with the signer's
 * language and request code 1. Otherwise it shows the error.
 */
package app.task;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;

import app.core.AppState;
import app.exception.ErrorInfo;
import app.exception.ServiceException;
import app.net.DtoJson;
import app.net.ServerApi;
import validatedid.android.activities.FormActivity;
import validatedid.android.activities.SignDocActivity;

public class FormSignTask extends AsyncTask<FormActivity, Void, FormActivity>
{
	private ErrorInfo error;
	private boolean failed;
	
	@Override
	protected FormActivity doInBackground(FormActivity... params)
	{
		failed = false;
		
		ServerApi serverApi = new ServerApi(params[0]);
		
		try
		{
			serverApi.putFormResponse(DtoJson.serializeForm(AppState.formData), AppState.signerDocument.SignerDTO.SignerGUI);
			// This is reached only after the form upload succeeds. A failure there skips the
			// rendering and keeps the earlier renderedPages.
			if (AppState.signerDocument.local)
			{
				AppState.renderedPages = serverApi.getDocumentRendered(AppState.signerDocument.DocGUI);
			}
			else
			{
			    AppState.renderedPages = serverApi.getRenderedPage(AppState.signerDocument.SignerDTO.SignerGUI, 1);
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
	protected void onPostExecute(FormActivity activity) 
	{
		// The navigation controls come back on both outcomes.
		activity.showNavigationButtons();
		activity.showPagination();
		    
		if (!failed)
		{
			// Set before SignDocActivity is started.
			AppState.signingInProgress = true;
            Intent intent = new Intent(activity, SignDocActivity.class);
            intent.putExtra("lang", AppState.signerDocument.SignerDTO.Language);
            // Orientation is unlocked just before the signing screen opens.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            activity.startActivityForResult(intent, 1);
		}
		else
		{
			activity.showOperationResult(error, false);
		}
	}
}
