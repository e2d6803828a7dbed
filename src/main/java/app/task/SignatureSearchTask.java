package app.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import java.util.HashMap;

import app.core.AppState;
import app.exception.ErrorInfo;
import app.exception.ServiceException;
import app.net.ServerApi;
import app.util.DocumentSync;
import app.util.PendingSignatureList;
import app.util.PreferencesHelper;
import validatedid.android.DTOs.SearchTermsDTO;
import validatedid.android.DTOs.SignerDTO;
import validatedid.android.DTOs.SignerDocumentDTO;
import validatedid.android.activities.FormActivity;
import validatedid.android.activities.HomeActivity;
import validatedid.android.activities.SelectSignatureActivity;
import validatedid.android.activities.SignDocActivity;
import validatedid.android.activities.SignerDataActivity;
import validatedid.android.activities.ViewDocActivity;

/**
 * Background task that searches for pending document signatures on the server.
 * Builds a filtered request from the current signer info (user, tag, device) and
 * routes the response to the appropriate activity: SignDocActivity, FormActivity,
 * ViewDocActivity, SignerDataActivity, or SelectSignatureActivity depending on
 * the server response.
 */
public class SignatureSearchTask extends AsyncTask<HomeActivity, Void, HomeActivity> {

    private boolean hasError;
    private boolean multipleDocs;
    private ErrorInfo error;
    private boolean formRequired;

    @Override
    protected HomeActivity doInBackground(HomeActivity... activities) {
        hasError = false;
        multipleDocs = false;
        formRequired = false;
        ServerApi server = new ServerApi(activities[0]);
        try {
            boolean multipleUsers = false;
            SearchTermsDTO searchTerms = new SearchTermsDTO();
            searchTerms.Terms = new HashMap<>();

            // Search mode comes from AppState.signatureType: a signer ID from userIds, a tag
            // from tag, otherwise the device name. An empty list or message falls
            // through to the device search.
            if (AppState.signatureType.equals("VID_SIGNATURES_USER") &&
                    AppState.userIds != null && AppState.userIds.size() > 0) {
                searchTerms.Terms.put(
                        SearchTermsDTO.SearchTermsType.SignerId.toString(),AppState.userIds.get(0));
                // With more than one user, only the first goes into the terms; the request below
                // then sends the whole userIds list instead.
                if (AppState.userIds.size() > 1) {
                    multipleUsers = true;
                }
            } else if (AppState.signatureType.equals("VID_SIGNATURES_TAG") &&
                    (AppState.tag != null &&
                    !"".equals(AppState.tag))) {
                searchTerms.Terms.put(
                        SearchTermsDTO.SearchTermsType.Tag.toString(),AppState.tag);
            } else {
                searchTerms.Terms.put(SearchTermsDTO.SearchTermsType.Device.toString(),
                        PreferencesHelper.getDeviceName(activities[0]));
            }

            // Outside another app's request, a stored filter tag is added. It replaces any tag already taken
            // from tag, since both use the same map key.
            if (!AppState.externalRequest) {
                String tag = PreferencesHelper.getFilterTag(activities[0]);
                if (tag != null && !"".equals(tag)) {
                    searchTerms.Terms.put(SearchTermsDTO.SearchTermsType.Tag.toString(), tag);
                }
            }

            if (multipleUsers) {
                AppState.signerDocuments = server.getPendingSignaturesForUsers(AppState.userIds);
            } else {
                AppState.signerDocuments = server.searchPendingSignatures(searchTerms);
            }
            // The pending list is built from every result before deciding whether one or several
            // documents were found.
            AppState.pendingSignatures = PendingSignatureList.buildPendingDocuments(
                    AppState.signerDocuments, false, activities[0]);

            // More than one result syncs snapshots and opens the selection screen. Otherwise the
            // first result becomes the current signer document and its pages are loaded here.
            if (AppState.signerDocuments.size() > 1) {
                DocumentSync.syncSnapshots(AppState.pendingSignatures, activities[0]);
                multipleDocs = true;
            } else {
                SignerDocumentDTO document = AppState.signerDocuments.get(0);
                AppState.signerDocument = document;
                // A form shown AfterPreview needs page 1 rendered now; other form display modes
                // load no pages here.
                if (document.SignerDTO.Form != null) {
                    formRequired = true;
                    if (document.SignerDTO.Form.FormDisplay.equals("AfterPreview")) {
                        AppState.renderedPages = server.getRenderedPage(
                                AppState.signerDocument.SignerDTO.SignerGUI, 1);
                    }
                } else if (document.local) {
                    // Without a form, local documents are rendered whole by DocGUI and server
                    // documents load page 1.
                    AppState.renderedPages = server.getDocumentRendered(document.DocGUI);
                } else {
                    AppState.renderedPages = server.getRenderedPage(document.SignerDTO.SignerGUI, 1);
                }
            }
        } catch (ServiceException ex) {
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
            Intent intent;
            if (multipleDocs) {
                intent = new Intent(activity, SelectSignatureActivity.class);
                activity.startIntent(intent);
            } else {
                // Set for every single-document outcome, including the form and signer data
                // screens.
                AppState.signingInProgress = true;
                SignerDTO signerDto = AppState.signerDocument.SignerDTO;
                if (signerDto.SignerData == null) {
                    if (formRequired) {
                        // The form opens when its display mode matches AppState.beforePreviewState,
                        // ignoring case; otherwise the document view opens.
                        if (signerDto.Form.FormDisplay.equalsIgnoreCase(AppState.beforePreviewState)) {
                            intent = new Intent(activity, FormActivity.class);
                            intent.putExtra("lang", AppState.signerDocument.SignerDTO.Language);
                            activity.startIntent(intent);
                        } else {
                            intent = new Intent(activity, ViewDocActivity.class);
                            intent.putExtra("lang", AppState.signerDocument.SignerDTO.Language);
                            activity.startIntent(intent);
                        }
                    } else {
                        intent = new Intent(activity, SignDocActivity.class);
                        intent.putExtra("lang", AppState.signerDocument.SignerDTO.Language);
                        activity.startIntent(intent);
                    }
                } else {
                    intent = new Intent(activity, SignerDataActivity.class);
                    intent.putExtra("lang", AppState.signerDocument.SignerDTO.Language);
                    activity.startIntent(intent);
                }
            }
        } else {
            // Code 105 shows the press dialog and leaves the progress bar as it is; other errors
            // hide it.
            if (error.code == 105) {
                activity.showPressDialog();
            } else {
                activity.showOperationResult(error, true);
                activity.progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }
}
