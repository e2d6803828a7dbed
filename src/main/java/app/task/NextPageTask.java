package app.task;

import android.os.AsyncTask;

import app.core.AppState;
import app.exception.ErrorInfo;
import app.exception.ServiceException;
import app.net.ServerApi;
import validatedid.android.activities.SignDocActivity;

/**
 * Background task that loads the next rendered page of the current signer's document.
 */
public class NextPageTask extends AsyncTask<SignDocActivity, Void, SignDocActivity> {

    private boolean failed;
    private ErrorInfo error;

    @Override
    protected SignDocActivity doInBackground(SignDocActivity... activities) {
        failed = false;
        ServerApi server = new ServerApi(activities[0]);
        try {
            // The first call, with no pages loaded yet, asks for page 1. Later calls ask for the
            // NextPage reported by the previous response.
            int nextPage = 1;
            if (AppState.renderedPages != null) {
                nextPage = AppState.renderedPages.NextPage;
            }
            AppState.renderedPages = server.getRenderedPage(AppState.signerDocument.SignerDTO.SignerGUI, nextPage);
        } catch (ServiceException ex) {
            failed = true;
            error = ex.getError();
        }
        return activities[0];
    }

    @Override
    protected void onPostExecute(SignDocActivity activity) {
        // On failure the error is shown, and AppState.renderedPages keeps the previous pages
        // because the assignment never ran.
        if (!failed) {
            activity.renderPages();
        } else {
            activity.showOperationResult(error, false);
        }
    }
}
