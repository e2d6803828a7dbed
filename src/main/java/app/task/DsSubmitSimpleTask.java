/*
 * Posts a signature payload built from the data string for the given SignDocDSActivity on a
 * background thread, with an empty third argument, then on the UI thread either closes the
 * activity or shows the error and stops its sign panel. The failed flag and error are written in
 * doInBackground and read in onPostExecute, which carries the outcome between the two threads.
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

public class DsSubmitSimpleTask extends AsyncTask<SignDocDSActivity, Void, SignDocDSActivity>
{
	private String data;
	private ErrorInfo error;
	private boolean failed;
	
	public DsSubmitSimpleTask(String dsData, Bitmap signature)
	{
		data = dsData;
	}
	
	@Override
	protected SignDocDSActivity doInBackground(SignDocDSActivity... params)
	{
		// Cleared first so a call that throws nothing counts as success.
		failed = false;
		
		ServerApi serverApi = new ServerApi(params[0]);
		
		try
		{
			// DsSubmitTask passes its password in this third position, and this task passes an
			// empty string there.
			serverApi.postDocuSignSignature(DtoJson.buildDocuSignSignature(data, params[0], ""));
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
		    
		// The same activity goes to onPostExecute, which runs on the UI thread.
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
			// The error is stored on the activity first, because the dialog message is read back
			// from there.
			activity.errorInfo = error;
			activity.showErrorDialog(activity.errorInfo.message);
			activity.stopSignPanel();
		}
	}
}
