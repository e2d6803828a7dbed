/*
 * Waits about two seconds on a background thread, then opens HomeActivity and finishes the
 * InitActivity it was given.
 */
package app.task;

import android.content.Intent;
import android.os.AsyncTask;

import validatedid.android.activities.HomeActivity;
import validatedid.android.activities.InitActivity;

public class SplashTask extends AsyncTask<InitActivity, Void, InitActivity>
{
	@Override
	protected InitActivity doInBackground(InitActivity... params)
	{
		try
		{
			// Any exception from the sleep is swallowed, so HomeActivity still opens.
			Thread.sleep(2000);
		}
		catch (Exception e) { }
	    return params[0];
	}

	@Override
	protected void onPostExecute(InitActivity activity) 
	{
		activity.startActivity(new Intent(activity, HomeActivity.class));
		// Finishing the splash activity keeps it out of the back stack behind the home screen.
		activity.finish();
	}

	@Override
	protected void onPreExecute() { }

	@Override
	protected void onProgressUpdate(Void... values) { }
}
