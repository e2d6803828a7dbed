package app.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;

import app.core.AppState;
import app.exception.ErrorInfo;
import app.exception.LocalException;
import app.exception.ServiceException;
import app.util.DocumentHelper;
import app.util.PendingDocuments;
import validatedid.android.activities.HomeActivity;
import validatedid.android.activities.SelectSignatureOfflineActivity;
import validatedid.android.activities.SignDocActivity;
import validatedid.android.activities.SignerDataActivity;

/**
 * Background task that orchestrates the Home screen loading sequence.
 * For a local document: renders the local document and builds its signer documents;
 * with more than one, the pending signatures are built for selection.
 * Otherwise: loads the pending documents from local storage.
 * On success, starts the signing flow; on error, shows the operation result dialog.
 */
public class HomeLoadTask extends AsyncTask<HomeActivity, Void, HomeActivity> {
    private boolean hasError;
    private boolean needsOfflineSelection;
    private ErrorInfo error;

    @Override
    protected HomeActivity doInBackground(HomeActivity... activities) {
        // All three lists are reset up front, so no entries from a previous run remain even when a
        // later step fails.
        AppState.signerDocuments = new ArrayList<>();
        AppState.offlinePendingDocuments = new ArrayList<>();
        AppState.offlineProcessedDocuments = new ArrayList<>();
        try {
            // The inner catch handles rendering and signer-document errors on the local document path. The
            // outer one catches LocalException from the pending-documents lookups.
            if (AppState.localDocumentMode) {
                try {
                    AppState.renderedPages = DocumentHelper.renderPages(AppState.localDocument, activities[0]);
                    AppState.signerDocuments = DocumentHelper.createSignerDocuments(AppState.localDocument);
                    // Exactly one signer document starts signing directly, with the count reset to
                    // 0. Zero, several or null go to offline selection, with pending signatures
                    // built from the local document.
                    if (AppState.signerDocuments != null && AppState.signerDocuments.size() == 1) {
                        AppState.signerDocument = AppState.signerDocuments.get(0);
                        AppState.selectedSignerIndex = 0;
                    } else {
                        needsOfflineSelection = true;
                        AppState.offlinePendingDocuments = DocumentHelper.createPendingSignatures(AppState.localDocument);
                        AppState.offlineProcessedDocuments = new ArrayList<>();
                    }
                } catch (LocalException ex) {
                    hasError = true;
                    error = ex.getError();
                } catch (ServiceException ex) {
                    hasError = true;
                    error = ex.getError();
                }
            } else {
                needsOfflineSelection = true;
                // Without a local document, offlinePendingDocuments receives the stored pending
                // documents and offlineProcessedDocuments the stored signed ones.
                AppState.offlinePendingDocuments = PendingDocuments.listPendingDocuments(activities[0]);
                AppState.offlineProcessedDocuments = PendingDocuments.listDocuments(activities[0]);
            }
        } catch (LocalException ex) {
            hasError = true;
            error = ex.getError();
        }
        return activities[0];
    }

    @Override
    protected void onPostExecute(HomeActivity activity) {
        // The layout is made clickable again on every outcome.
        activity.mainLayout.setClickable(true);

        if (!hasError) {
            if (needsOfflineSelection) {
                Intent selectSignature = new Intent(activity, SelectSignatureOfflineActivity.class);
                activity.startIntent(selectSignature);
            } else if (AppState.signerDocument.SignerDTO.SignerData == null) {
                // With no SignerData the signing screen opens directly; otherwise
                // SignerDataActivity opens.
                AppState.signingInProgress = true;
                Intent signDoc = new Intent(activity, SignDocActivity.class);
                signDoc.putExtra("lang", AppState.signerDocument.SignerDTO.Language);
                activity.startIntent(signDoc);
            } else {
                Intent signerData = new Intent(activity, SignerDataActivity.class);
                signerData.putExtra("lang", AppState.signerDocument.SignerDTO.Language);
                activity.startIntent(signerData);
            }
        } else {
            activity.showOperationResult(error, true);
            // The progress bar is hidden only on error; on success it stays visible while the next
            // screen starts.
            activity.progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
