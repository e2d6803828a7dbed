/*
 * Loads the first view of the document the user picked on the signature list, then opens it for
 * signing or for viewing. doInBackground reads AppState.signerDocument, which the selection must
 * already have set, and writes AppState.renderedPages before onPostExecute starts the next
 * activity. A ServiceException is kept as ErrorInfo and shown instead of opening anything.
 */
package app.task;

import android.content.Intent;
import android.os.AsyncTask;

import app.core.AppState;
import app.exception.ErrorInfo;
import app.exception.ServiceException;
import app.net.ServerApi;
import validatedid.android.activities.SelectSignatureActivity;
import validatedid.android.activities.SignDocActivity;
import validatedid.android.activities.ViewDocActivity;

/**
 * Background task that loads rendered document pages after the user selects a signature
 * document from the signature list. On success, starts either SignDocActivity (signing mode)
 * or ViewDocActivity (read-only), depending on the viewOnly flag.
 */
public class SignatureSelectTask extends AsyncTask<SelectSignatureActivity, Void, SelectSignatureActivity> {

    private boolean failed;
    private ErrorInfo error;
    /**
     * Defaults to false, so the no-argument constructor opens the document for signing.
     */
    private boolean viewOnly;

    public SignatureSelectTask() {
    }

    public SignatureSelectTask(boolean viewOnly) {
        this.viewOnly = viewOnly;
    }

    @Override
    protected SelectSignatureActivity doInBackground(SelectSignatureActivity... activities) {
        failed = false;
        ServerApi server = new ServerApi(activities[0]);
        try {
            // A local document is rendered whole by its DocGUI; a server document starts at page 1
            // of the signer's rendered pages, the same choice SignatureSearchTask makes for a
            // single result.
            if (AppState.signerDocument.local) {
                AppState.renderedPages = server.getDocumentRendered(AppState.signerDocument.DocGUI);
            } else {
                AppState.renderedPages = server.getRenderedPage(AppState.signerDocument.SignerDTO.SignerGUI, 1);
            }
        } catch (ServiceException ex) {
            failed = true;
            error = ex.getError();
        }
        return activities[0];
    }

    @Override
    protected void onPostExecute(SelectSignatureActivity activity) {
        if (!failed) {
            // signingInProgress is set before either activity starts, for view-only opens as well
            // as signing.
            AppState.signingInProgress = true;
            if (viewOnly) {
                Intent viewDoc = new Intent(activity, ViewDocActivity.class);
                viewDoc.putExtra("lang", AppState.signerDocument.SignerDTO.Language);
                activity.startActivity(viewDoc);
            } else {
                Intent signDoc = new Intent(activity, SignDocActivity.class);
                signDoc.putExtra("lang", AppState.signerDocument.SignerDTO.Language);
                activity.startActivity(signDoc);
            }
        } else {
            activity.showOperationResult(error, true);
        }
    }
}
