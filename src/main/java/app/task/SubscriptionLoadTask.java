/*
 * Gets the subscription configuration for the Home screen and applies it. In offline mode a new
 * default SubscriptionConfigurationDTO is used without contacting the server; otherwise it is
 * fetched with getSubscriptionGeolocation. A ServiceException is kept as ErrorInfo for
 * onPostExecute.
 */
package app.task;

import android.os.AsyncTask;
import android.view.View;

import app.exception.ErrorInfo;
import app.exception.ServiceException;
import app.net.ServerApi;
import app.util.PreferencesHelper;
import validatedid.android.DTOs.SubscriptionConfigurationDTO;
import validatedid.android.activities.HomeActivity;

/**
 * Background task that loads the subscription configuration.
 * In offline mode returns a default configuration without contacting the server.
 * Shows the press dialog on error code 105.
 */
public class SubscriptionLoadTask extends AsyncTask<HomeActivity, Void, HomeActivity> {
    private boolean failed;
    private ErrorInfo error;
    SubscriptionConfigurationDTO subscriptionConfig;

    @Override
    protected HomeActivity doInBackground(HomeActivity... activities) {
        ServerApi server = new ServerApi(activities[0]);
        try {
            if (PreferencesHelper.isOfflineMode(activities[0])) {
                subscriptionConfig = new SubscriptionConfigurationDTO();
            } else {
                subscriptionConfig = server.getSubscriptionGeolocation();
            }
        } catch (ServiceException ex) {
            failed = true;
            error = ex.getError();
        }
        return activities[0];
    }

    @Override
    protected void onPostExecute(HomeActivity activity) {
        if (!failed) {
            activity.applySubscription(subscriptionConfig);
        } else if (error.code == 105) {
            activity.showPressDialog();
        } else {
            activity.showOperationResult(error, true);
            activity.progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
