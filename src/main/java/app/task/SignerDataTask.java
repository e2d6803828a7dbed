/*
 * Saves the current signer's name and ID details, then fetches the first rendered page into
 * AppState.renderedPages. On success it chooses the next screen from the signer's form. A form
 * whose FormDisplay matches beforePreviewState opens FormActivity, one matching afterPreviewState
 * opens ViewDocActivity, and no form opens SignDocActivity. Each screen gets the signer's language
 * and request code 1. Failures show the error.
 */
package app.task;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;

import validatedid.android.DTOs.Forms.FormDTO;
import validatedid.android.activities.FormActivity;
import validatedid.android.activities.SignDocActivity;
import validatedid.android.activities.SignerDataActivity;
import validatedid.android.activities.ViewDocActivity;
import app.core.AppState;
import app.exception.ErrorInfo;
import app.exception.ServiceException;
import app.net.DtoJson;
import app.net.ServerApi;

public class SignerDataTask extends AsyncTask<SignerDataActivity, Void, SignerDataActivity>
{
	private ErrorInfo error;
	private boolean failed;
	
	@Override
	protected SignerDataActivity doInBackground(SignerDataActivity... params)
	{
		failed = false;
		
		ServerApi serverApi = new ServerApi(params[0]);
		
		try
		{
			// The payload is built from the SignerDTO fields as they stand, so they must be filled
			// in before this task runs.
			serverApi.putSignerData(DtoJson.serializeSignerData(AppState.signerDocument.SignerDTO.SignerName,
					                                       AppState.signerDocument.SignerDTO.NumberID,
					                                       AppState.signerDocument.SignerDTO.TypeOfID),
					                                       AppState.signerDocument.SignerDTO.SignerGUI);
		    // Runs only if putSignerData did not throw, and fetches page 1 alone whatever the
		    // document's length.
		    AppState.renderedPages = serverApi.getRenderedPage(AppState.signerDocument.SignerDTO.SignerGUI, 1);
		}
		catch (ServiceException serviceEx)
		{
			failed = true;
			error = serviceEx.getError();
		}
		    
		return params[0];
	}

	@Override
	protected void onPostExecute(SignerDataActivity activity) 
	{
		// The progress indicator is hidden on both outcomes.
		activity.hideProgress();
	    
		if (!failed)
		{
			// Set before the next screen is chosen, and set even when no branch below launches
			// anything.
			AppState.signingInProgress = true;
            FormDTO formDTO = AppState.signerDocument.SignerDTO.Form;
            if (formDTO != null)
            {
                // The comparisons ignore case. A form whose FormDisplay matches neither state
                // launches no activity.
                if (formDTO.FormDisplay.equalsIgnoreCase(AppState.beforePreviewState))
                {
                    Intent intent = new Intent(activity, FormActivity.class);
                    intent.putExtra("lang", AppState.signerDocument.SignerDTO.Language);
                    activity.startActivityForResult(intent, 1);
                }
                else if (AppState.signerDocument.SignerDTO.Form.FormDisplay.equalsIgnoreCase(AppState.afterPreviewState))
                {
                    Intent intent = new Intent(activity, ViewDocActivity.class);
                    intent.putExtra("lang", AppState.signerDocument.SignerDTO.Language);
                    activity.startActivityForResult(intent, 1);
                }
            }
            else
            {
                Intent intent = new Intent(activity, SignDocActivity.class);
                intent.putExtra("lang", AppState.signerDocument.SignerDTO.Language);
                // Only the direct path to SignDocActivity unlocks the screen orientation.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                activity.startActivityForResult(intent, 1);
        	}
		}
		else
		{
			activity.showOperationResult(error, false);
		}
	}
}
