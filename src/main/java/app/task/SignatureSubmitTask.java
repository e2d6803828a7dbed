/*
 * Serializes the drawn signature with its payload, location, positions and flags, posts it for the
 * current signer, and updates the signing screen with the outcome. doInBackground sorts failures
 * into two kinds: a LocalException is marked fatal, a ServiceException is not. onPostExecute
 * always re-enables the signature panel first. On success it removes the signed entry from the
 * pending list and shows the completion dialog; on failure it shows the error and resets the pad
 * so the user can sign again.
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
import app.util.PendingSignatureList;
import app.util.PreferencesHelper;
import validatedid.android.activities.SignDocActivity;

/**
 * Background task that serializes and submits the signature to the server.
 * Handles both fragmented and non-fragmented submission modes based on app preferences.
 * On success, shows the completion dialog; on error, displays the operation result.
 */
public class SignatureSubmitTask extends AsyncTask<SignDocActivity, Void, SignDocActivity> {

    private String payload;
    private Bitmap signatureImage;
    private int[] positions;
    private boolean[] flags;
    private boolean hasError;
    private boolean fatalError;
    private ErrorInfo lastError;

    public SignatureSubmitTask(String payload, Bitmap signatureImage, int[] positions, boolean[] flags) {
        this.payload = payload;
        this.signatureImage = signatureImage;
        this.positions = positions;
        this.flags = flags;
    }

    @Override
    protected SignDocActivity doInBackground(SignDocActivity... activities) {
        hasError = false;
        fatalError = false;
        ServerApi server = new ServerApi(activities[0]);
        try {
            String serializedSignature = DtoJson.serializeServerSignature(
                    payload,
                    signatureImage,
                    activities[0].getSignatureLocation(),
                    positions,
                    flags,
                    activities[0]);

            // The preference decides whether the serialized signature is posted in fragments or in
            // one request; both go to the current signer's GUID.
            if (PreferencesHelper.isPostFragmented(activities[0])) {
                server.postServerSignatureFragments(serializedSignature,
                        AppState.signerDocument.SignerDTO.SignerGUI);
            } else {
                server.postServerSignature(serializedSignature,
                        AppState.signerDocument.SignerDTO.SignerGUI);
            }
        } catch (LocalException ex) {
            hasError = true;
            // Only a local error is fatal, which later sets finishPending on the activity; a
            // service error just lets the user redraw and retry.
            fatalError = true;
            lastError = ex.getError();
        } catch (ServiceException ex) {
            hasError = true;
            lastError = ex.getError();
        }
        return activities[0];
    }

    @Override
    protected void onPostExecute(SignDocActivity activity) {
        activity.enableSignaturePanel();
        if (!hasError) {
            // removeCurrentSignature can throw after a successful post; the error is then shown
            // and the activity finishes without the completion dialog.
            try {
                AppState.previewShown = true;
                PendingSignatureList.removeCurrentSignature();
                activity.showCompletionDialog();
            } catch (LocalException ex) {
                activity.showOperationResult(ex.getError(), true);
                activity.finish();
            }
        } else {
            if (fatalError) {
                activity.finishPending = true;
            }
            activity.showOperationResult(lastError, false);
            activity.signaturePanel.clearSignature();
            activity.signaturePanel.showSignaturePad();
        }
    }
}
