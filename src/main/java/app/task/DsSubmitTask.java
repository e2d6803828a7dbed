/*
 * Follows the same flow as DsSubmitSimpleTask, but puts the password given at construction into
 * the signature payload. On failure it brings the signature pad back before reporting the error,
 * rather than stopping the sign panel. The failed flag and error set in doInBackground decide the
 * branch in onPostExecute.
 */
package app.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import validatedid.android.activities.SignDocDSActivity;
import app.exception.ErrorInfo;
import app.exception.LocalException;
import app.exception.ServiceException;
import app.net.DtoJson;
import app.net.ServerApi;

public class DsSubmitTask extends AsyncTask<SignDocDSActivity, Void, SignDocDSActivity>
{
	private String data;
	private ErrorInfo error;
	private boolean failed;
	/**
	 * Kept from construction and read only in doInBackground.
	 */
	private String password;
	
	public DsSubmitTask(String dsData, Bitmap signature, String pw)
	{
		data = dsData;
		password = pw;
	}
	
	@Override
	protected SignDocDSActivity doInBackground(SignDocDSActivity... params)
	{
		failed = false;
		
		ServerApi serverApi = new ServerApi(params[0]);
		
		try
		{
			// Either exception type is reduced to its ErrorInfo, so both are reported the same
			// way.
			serverApi.postDocuSignSignature(DtoJson.buildDocuSignSignature(data, params[0], password));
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
			activity.closeActivity();
		}
		else
		{
			// The pad is shown again first so the user can retry once the error dialog closes.
			activity.signPanel.showSignaturePad();
			activity.errorInfo = error;
			activity.showErrorDialog(activity.errorInfo.message);
		}
	}
}
