/*
 * Saves a signer's captured signature on a background thread. In local mode it goes into an
 * in-memory document that is posted to the server once every signer has signed; otherwise it goes
 * into the offline document store. The constructor decides on the calling thread whether pending
 * offline signatures are also sent after a successful post, and that flag drives the progress
 * dialog in onPreExecute and onProgressUpdate. doInBackground records the outcome in resultCode,
 * failed and error, and onPostExecute turns them into a completion dialog, a save-locally dialog,
 * finishing the activity or an error message, with shared state kept in static AppState fields.
 */
package app.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.core.AppState;
import app.exception.ErrorInfo;
import app.exception.LocalException;
import app.exception.ServiceException;
import app.net.DtoJson;
import app.net.ServerApi;
import helpers.NetworkChecker;
import app.util.DocumentHelper;
import app.util.OfflineDocumentStore;
import app.util.PendingDocuments;
import app.util.PendingSignatureList;
import app.util.PreferencesHelper;
import validatedid.android.DTOs.DocGUIDTO;
import validatedid.android.DTOs.SignatureErrorDTO;
import validatedid.android.DTOs.SignerDocumentDTO;
import validatedid.android.DTOs.SignerDocumentDTO.SignatureStatusType;
import validatedid.android.activities.SignDocActivity;
import validatedid.android.customViews.OfflineRefreshDialog;
import validatedid.android.customViews.SaveLocalSignatureDialog;

public class SignDocumentTask extends AsyncTask<SignDocActivity, Integer, SignDocActivity> {

	private int[] positions;
	private String signatureInput;
	private Bitmap signatureImage;
	/**
	 * Result codes read by onPostExecute: 1 means posted, 0 means all signed but no network, and
	 * the default 2 means any other success, which finishes the activity.
	 */
	private int resultCode = 2;
	private boolean[] flags;
	private boolean failed;
	private ErrorInfo error;
	/**
	 * Collects failures per document from sendPendingSignatures, so one failing document does not
	 * stop the rest.
	 */
	private List<SignatureErrorDTO> errors;
	public OfflineRefreshDialog progressDialog;
	private boolean reportErrors;
	private boolean sendPending;
	

	public SignDocumentTask(Activity activity, String signatureInput, Bitmap signatureImage, int[] positions, boolean[] flags){

		this.signatureInput = signatureInput;
		this.signatureImage = signatureImage;
		this.positions = positions;
		this.flags = flags;
		progressDialog = new OfflineRefreshDialog(activity);
		errors = new ArrayList<SignatureErrorDTO>();
		sendPending = false;
		
		// sendPending becomes true only with a network, run settings asking for all pending
		// signatures, and a non-empty processed-document list; a listing exception leaves it
		// false.
		if (NetworkChecker.isNetworkAvailable(activity)){
			if (AppState.runSettings != null) 
				if (AppState.runSettings.SendAllPendingSignatures){
					try {
						// The listed documents are kept in AppState, where sendPendingSignatures
						// later iterates over them.
						AppState.offlineProcessedDocuments = PendingDocuments.listDocuments(activity);
						sendPending = AppState.offlineProcessedDocuments != null && AppState.offlineProcessedDocuments.size() > 0;
					} catch (Exception exception) {
					}
				}
		}			
	}

	@Override
	protected SignDocActivity doInBackground(SignDocActivity... params) {

		failed = false;
		try {

			String signature = DtoJson.serializeServerSignature(signatureInput, signatureImage, 
					params[0].getSignatureLocation(), positions, flags, params[0]);

			// In local mode the signature is kept in memory keyed by signer GUID, and the selected
			// signer is marked Signed before pending signatures are counted.
			if (AppState.localDocumentMode){

				AppState.signaturesBySigner.put(AppState.signerDocuments.get(AppState.selectedSignerIndex).SignerDTO.SignerGUI, signature);
				AppState.signerDocuments.get(AppState.selectedSignerIndex).SignatureStatus = SignatureStatusType.Signed;

				if (AppState.signerDocuments.size() > 1)
					DocumentHelper.removePendingSignature(AppState.signerDocuments.get(AppState.selectedSignerIndex).SignerDTO.SignerGUI);

				// The document is posted only when no signature remains pending; otherwise
				// resultCode stays 2 and the activity finishes.
				if (DocumentHelper.countPendingSignatures() == 0){

					if(NetworkChecker.isNetworkAvailable(params[0])){								

						String signedDocument = DocumentHelper.buildServerDocumentJson(
								AppState.localDocument, AppState.signerDocuments, params[0]);

						ServerApi api = new ServerApi(params[0]);
						try {
							DocGUIDTO signResponse = api.postOfflineSignedDocument(signedDocument);
							if (signResponse != null)
								AppState.savedDocumentGuid = signResponse.DocGUI;

							// Set to 100 on a successful post; onPostExecute sets 101 when the
							// task failed in local mode.
							AppState.localDocumentResult = 100;

							if (signResponse != null)
								AppState.signerDocument.DocGUI = signResponse.DocGUI;
							// State is reset only after the post succeeds, so a failed post leaves
							// the collected signatures in AppState.
							DocumentHelper.resetState();
							resultCode = 1;
							
							// Pending offline signatures are sent only after the current document
							// has been posted; a LocalException from them marks the whole task
							// failed.
							if (sendPending)
								sendPendingSignatures(params[0]);
							
						} catch (LocalException le) {
							failed = true;
							error = le.getError();
						} catch (ServiceException se) {
							failed = true;
							error = se.getError();
						}

					}else
						resultCode = 0;

				}else {

					DocumentHelper.removePendingSignature(AppState.signerDocuments.get(AppState.selectedSignerIndex).SignerDTO.SignerGUI);

				}

			}else {

				// Outside local mode, the signature, its Signed status and the signer identity are
				// written to the offline store, and then both document lists are reread so
				// AppState matches the store.
				OfflineDocumentStore.saveSignatureData(signature, AppState.signerDocument.SignerDTO.SignerGUI, params[0]);

				OfflineDocumentStore.updateSignatureStatus(AppState.signerDocument.DocGUI,
						AppState.signerDocument.SignerDTO.SignerGUI, SignatureStatusType.Signed, params[0]);

				OfflineDocumentStore.updateSignerIdentity(AppState.signerDocument.DocGUI,
						AppState.signerDocument.SignerDTO.SignerGUI, params[0],
						AppState.signerDocument.SignerDTO.SignerName,
						AppState.signerDocument.SignerDTO.NumberID,
						AppState.signerDocument.SignerDTO.TypeOfID);

				AppState.offlinePendingDocuments = PendingDocuments.listPendingDocuments(params[0]);
				AppState.offlineProcessedDocuments = PendingDocuments.listDocuments(params[0]);				

			}

		} catch (ServiceException se) {
			failed = true;
			error = se.getError();
		}

		return params[0];
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (sendPending)
			progressDialog.show();
	}
	
	@Override
	protected void onProgressUpdate(Integer... percentage) {
		super.onProgressUpdate(percentage);
		progressDialog.updateProgress(percentage[0], percentage[1], percentage[2]);
	}	
	
	
	@Override
	protected void onPostExecute(SignDocActivity activity) {

		activity.enableSignaturePanel();
		if (!failed) {

			AppState.previewShown = true;

			switch (resultCode){
			case 1: activity.showCompletionDialog();break;
			case 0: new SaveLocalSignatureDialog(activity).show();break;
			case 2: activity.finish();break;
			}

		}else{

			if (reportErrors)
				activity.finishPending = true;
			
			// Marks the local document result as failed, replacing a 100 that was set if the post
			// succeeded before a later step threw.
			if (AppState.localDocumentMode)
				AppState.localDocumentResult = 101;

			activity.showOperationResult(error, false);
			activity.signaturePanel.showSignaturePad();
		}

	}
	
	private void sendPendingSignatures(Activity activity) throws LocalException{
		
		ServerApi api = new ServerApi(activity);
		
		// Each document gets a progress update first: with three documents the dialog receives
		// (1,1,3), (1,2,3) and (1,3,3).
		for (int i=0; i < AppState.offlineProcessedDocuments.size(); i++){
			
			publishProgress(1, i+1, AppState.offlineProcessedDocuments.size());
			
			// A local document is finished only when it has no pending signatures left and the
			// network is still up; a ServiceException is recorded against the last pending signer,
			// if there is one.
			if (AppState.offlineProcessedDocuments.get(i).local){
				
				if (PendingSignatureList.findPendingSignatures(AppState.offlineProcessedDocuments.get(i).aDocGUI, activity) == null
						&& NetworkChecker.isNetworkAvailable(activity)){
					try {
						finishDocument(api, AppState.offlineProcessedDocuments.get(i).aDocGUI, activity);
					} catch (ServiceException se) {							
						SignatureErrorDTO error = new SignatureErrorDTO();
						error.m_sDocGUI = AppState.offlineProcessedDocuments.get(i).aDocGUI;
						if (AppState.offlineProcessedDocuments.get(i).aPendingSignaturesList != null &&
								AppState.offlineProcessedDocuments.get(i).aPendingSignaturesList.size() > 0)
							error.m_SignatureGUI = AppState.offlineProcessedDocuments.get(i).aPendingSignaturesList.get(AppState.offlineProcessedDocuments.get(i).aPendingSignaturesList.size() - 1).SignerDTO.SignerGUI;
						else
							// With no pending signer the error names the document only.
							error.m_SignatureGUI = null;
						error.m_sErrorText = se.getMessage();
						errors.add(error);
					}
				}

			} else{
				// Set once a Rejected entry is posted; from then on, Signed entries in the same
				// document skip posting their signature, but their local data is still deleted.
				boolean existRequest = false;
				for (SignerDocumentDTO document : AppState.offlineProcessedDocuments.get(i).aPendingSignaturesList){
					try {

						if (document.SignatureStatus == SignatureStatusType.Rejected){
							existRequest = true;
							completeSignerSignature(api, document, activity);
						} else if (document.SignatureStatus == SignatureStatusType.Signed){
							applySignature(api, document, activity, existRequest);
						} 

					} catch (ServiceException se) {
						// A failure is recorded for each signer and the loop continues with the
						// next entry.
						SignatureErrorDTO error = new SignatureErrorDTO();
						error.m_sDocGUI = document.DocGUI;
						error.m_SignatureGUI = document.SignerDTO.SignerGUI;
						error.m_sErrorText = se.getMessage();
						errors.add(error);
					}
				}

			}

		}

	}
	
	private void applySignature(ServerApi serverConnector, SignerDocumentDTO document, Activity activity, boolean existRequest)
			throws ServiceException {

		// Posting is skipped when a rejection for the document was already sent; the
		// isPostFragmented preference chooses between a fragmented and a single upload.
		if (existRequest == false) {
			String signature = OfflineDocumentStore.readSignatureData(document.SignerDTO.SignerGUI, activity);
			if (PreferencesHelper.isPostFragmented(activity))
				serverConnector.postServerSignatureFragments(signature, document.SignerDTO.SignerGUI);
			else
				serverConnector.postServerSignature(signature, document.SignerDTO.SignerGUI);
		}
		OfflineDocumentStore.deleteSignatureData(document.SignerDTO.SignerGUI, activity);
		OfflineDocumentStore.deleteSignatureInfo(document.DocGUI, document.SignerDTO.SignerGUI, activity);

		// The snapshot and rendered copies are removed only once the last signer's info for the
		// document is gone.
		if (!OfflineDocumentStore.hasSignatureInfo(document.DocGUI, activity)) {
			OfflineDocumentStore.deleteSnapshot(document.DocGUI, activity);
			OfflineDocumentStore.deleteRenderedDocuments(document.DocGUI, activity);
		}
		
	}

	private void completeSignerSignature(ServerApi serverConnector, SignerDocumentDTO document, Activity activity) throws ServiceException {

		// The rejection is always sent with an empty reason.
		String rejectionReason = "";
		
		serverConnector.postRejectedSignature(DtoJson.serializeRejectionReason(rejectionReason), document.SignerDTO.SignerGUI);
		OfflineDocumentStore.deleteSignatureInfo(document.DocGUI, document.SignerDTO.SignerGUI, activity);

		if (!OfflineDocumentStore.hasSignatureInfo(document.DocGUI, activity)) {
			OfflineDocumentStore.deleteSnapshot(document.DocGUI, activity);
			OfflineDocumentStore.deleteRenderedDocuments(document.DocGUI, activity);
		}
		
	}

	private void finishDocument(ServerApi serverConnector, String selectedDocument, Activity activity) throws ServiceException {
		
		String serverDoc = DocumentHelper.buildServerDocumentJson(
				OfflineDocumentStore.readLocalDocument(selectedDocument, activity),
				PendingSignatureList.getPendingSignatures(selectedDocument, activity), activity);
		// Cleanup runs only if the post returns without throwing, so a failed post keeps the local
		// document.
		serverConnector.postOfflineSignedDocument(serverDoc);		
		DocumentHelper.cleanupDocument(selectedDocument, activity);

	}

	

}
