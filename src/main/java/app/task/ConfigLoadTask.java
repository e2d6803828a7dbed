package app.task;

import android.os.AsyncTask;

import app.core.AppState;
import app.exception.ErrorInfo;
import app.exception.ServiceException;
import app.net.ServerApi;
import app.util.PreferencesHelper;
import validatedid.android.activities.SignDocDSActivity;

/**
 * Background task that loads the OAuth token and transaction data used by the
 * digital signature (DS) flow. On success shows the content and updates
 * the header; on failure shows the operation error dialog.
 */
public class ConfigLoadTask extends AsyncTask<SignDocDSActivity, Void, SignDocDSActivity> {

    private ErrorInfo error = null;

    @Override
    protected SignDocDSActivity doInBackground(SignDocDSActivity... activities) {
        ServerApi server = new ServerApi(activities[0]);
        PreferencesHelper.getEnvironment(activities[0]);
        try {
            // The token is requested before the transaction. If it fails, the transaction is not
            // loaded and AppState.docuSignTransaction keeps its earlier value.
            AppState.oauthResponse = server.requestOauthToken();
            AppState.docuSignTransaction = server.getDocuSignTransaction();
        } catch (ServiceException ex) {
            error = ex.getError();
        } catch (Exception ex2) {
            // Other exceptions are wrapped with code -1 and their message, so onPostExecute treats
            // any failure as a non-null error.
            error = new ErrorInfo(-1, ex2.getMessage());
        }
        return activities[0];
    }

    @Override
    protected void onPostExecute(SignDocDSActivity activity) {
        if (error == null) {
            activity.showContent();
            activity.updateHeader();
        } else {
            activity.showOperationResult(error, true);
        }
    }
}
