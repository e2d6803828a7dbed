/*
 * Checks for an active network through ConnectivityManager, and ensureConnected turns its absence
 * into a ServiceException with code 104 and a localized message.
 */
package helpers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.exception.ErrorInfo;
import app.exception.ServiceException;

import validatedid.android.vidsignerdroid.R;

public class NetworkChecker
{
	public static void ensureConnected(Activity activity) throws ServiceException
	{
		// Verify if the network is up for the service call
		boolean isConnected = isNetworkAvailable(activity);
		if (isConnected == false)
		{
			throw new ServiceException(new ErrorInfo(104, 
					activity.getResources().getString(R.string.error_no_connection_available)));
		}
	}

	public static boolean isNetworkAvailable(Activity activity)
	{
	    ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // No active network gives false; a network that is still connecting already counts as
	    // available.
	    return (activeNetworkInfo != null) && activeNetworkInfo.isConnectedOrConnecting();
	}
}
