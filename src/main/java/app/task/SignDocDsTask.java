/*
 * Sends a certificate request built from AppState.refreshToken for a SignDocDSActivity on a
 * background thread. On success the activity's sign panel is shown. On failure the error is stored
 * on the activity, its message is shown and the sign panel is stopped. Both exception types are
 * reduced to their ErrorInfo.
 */
package app.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.core.AppState;
import app.exception.ErrorInfo;
import app.exception.LocalException;
import app.exception.ServiceException;
import app.net.DtoJson;
import app.net.ServerApi;
import validatedid.android.activities.SignDocDSActivity;

public class SignDocDsTask extends AsyncTask<SignDocDSActivity, Void, SignDocDSActivity>
{
	private ErrorInfo error;
	private boolean failed;
	
	public SignDocDsTask(String dsData, Bitmap signature) { }
	
	@Override
	protected SignDocDSActivity doInBackground(SignDocDSActivity... params)
	{
		failed = false;
		
		ServerApi serverApi = new ServerApi(params[0]);
		
		try
		{
			// The payload depends only on AppState.refreshToken, so that value must be set before
			// this task runs.
			serverApi.postCertRequest(DtoJson.serializeCertRequest(AppState.refreshToken));
		}
		catch (LocalException localEx)
		{
			failed = true;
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
	protected void onPostExecute(SignDocDSActivity activity) 
	{
		if (!failed)
		{
			// The sign panel appears only after the request succeeds.
			activity.showSignPanel();
		}
		else
		{
			activity.errorInfo = error;
			// The message is read from the activity's copy of the error, just assigned above.
			activity.showErrorDialog(activity.errorInfo.message);
			activity.stopSignPanel();
		}
	}
}
