package app.task;

import android.os.AsyncTask;

import app.core.AppState;
import app.exception.ErrorInfo;
import app.exception.ServiceException;
import app.net.ServerApi;
import validatedid.android.activities.SignDocActivity;

/**
 * Background task that loads the rendered pages of the document identified
 * by AppState.signerDocument.DocGUI and then opens it; on failure shows the
 * error and restores the completion dialog.
 */
public class DocumentLoadTask extends AsyncTask<SignDocActivity, Void, SignDocActivity> {

    private boolean failed;
    private ErrorInfo error;

    @Override
    protected SignDocActivity doInBackground(SignDocActivity... activities) {
        failed = false;
        ServerApi server = new ServerApi(activities[0]);
        try {
            // Pages go to previewPages, so AppState.renderedPages is left untouched.
            AppState.previewPages = server.getDocumentRendered(AppState.signerDocument.DocGUI);
        } catch (ServiceException ex) {
            failed = true;
            error = ex.getError();
        }
        return activities[0];
    }

    @Override
    protected void onPostExecute(SignDocActivity activity) {
        if (!failed) {
            // Runs only when the rendered pages were stored above.
            activity.openSignedDocument();
        } else {
            // On failure the completion dialog is restored after the error is shown.
            activity.showOperationResult(error, false);
            activity.completionDialog.showButtons();
        }
    }
}
