/*
 * Runs one offline sync pass for SelectSignatureOfflineActivity behind an OfflineRefreshDialog. In
 * the background it first replays the stored offline documents to the server, then downloads and
 * renders documents pending for this device, and finally reloads AppState's offline pending and
 * processed lists. Failures for single signatures or documents during replay are collected in
 * errors and handed to the activity. A ServiceException that escapes aborts the rest of the pass
 * and is shown instead. Progress is published as phase, current item and total, with phase 1 for
 * replay and phase 0 for rendering.
 */
package app.task;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import validatedid.android.DTOs.PendingDocSignaturesDTO;
import validatedid.android.DTOs.SignatureErrorDTO;
import validatedid.android.DTOs.SignerDTO;
import validatedid.android.DTOs.SignerDocumentDTO;
import validatedid.android.activities.SelectSignatureOfflineActivity;
import validatedid.android.customViews.OfflineRefreshDialog;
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

public class OfflineSyncTask extends AsyncTask<SelectSignatureOfflineActivity, Integer, SelectSignatureOfflineActivity>
{
	/**
	 * Shown in onPreExecute, updated from published progress and dismissed in onPostExecute on
	 * both outcomes.
	 */
	public OfflineRefreshDialog progress;
	/**
	 * Created at the start of doInBackground and used by uploadPendingSignatures, signDocument and
	 * rejectDocument, so those must only run after it is set.
	 */
	private ServerApi client;
	private ErrorInfo error;
	private boolean failed;
	/**
	 * Filled during replay. It stays empty when nothing fails or when local document mode skips
	 * syncing.
	 */
	private List<SignatureErrorDTO> errors;
	
	public OfflineSyncTask(Activity activity)
	{
		progress = new OfflineRefreshDialog(activity);
		errors = new ArrayList<SignatureErrorDTO>();
	}
	
	@Override
	protected SelectSignatureOfflineActivity doInBackground(SelectSignatureOfflineActivity... params)
	{
		failed = false;
		// This must come before the helper calls, which all go through client.
		client = new ServerApi(params[0]);
		try
		{
			// When localDocumentMode is set nothing is synced, and the activity still receives the empty
			// error list.
			if (!AppState.localDocumentMode)
			{
				syncOfflineDocuments(params[0]);
				uploadPendingSignatures(params[0]);
				// The lists are reloaded only after replay and download, so they reflect the
				// deleted and newly rendered documents.
				AppState.offlinePendingDocuments = PendingDocuments.listPendingDocuments(params[0]);
				AppState.offlineProcessedDocuments = PendingDocuments.listDocuments(params[0]);
			}
		}
		catch (ServiceException serviceEx)
		{
			failed = true;
			error = serviceEx.getError();
		}
	    return params[0];
	}
	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		progress.show();
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) 
	{
		super.onProgressUpdate(values);
		// Takes exactly three values. Example: publishProgress(1, 3, 5) reports item 3 of 5 in the
		// replay phase.
		progress.updateProgress(values[0], values[1], values[2]);
	}

	@Override
	protected void onPostExecute(SelectSignatureOfflineActivity activity) 
	{
		progress.dismiss();
		
		if (!failed)
		{
			// The collected errors are attached before onUploadCheck is called.
			activity.signatureErrors = errors;
			activity.onUploadCheck();
		}	
		else
		{
			// On failure the collected errors are not handed over.
			activity.showOperationResult(error, true);
		}
	}
	
	/**
	 * Walks offlineProcessedDocuments by index. Local entries are finalized once no pending signatures
	 * remain and a connection exists. Other entries replay each stored signer status against the
	 * server. A failure is recorded and the loop moves on.
	 */
	private void syncOfflineDocuments(Activity activity) throws LocalException
	{
		int index = 0;
		List<SignerDocumentDTO> documents;
		SignatureErrorDTO signatureError;
		
		// The size is read again on each pass and for each progress report, and the index advances
		// once per entry.
		while (index < AppState.offlineProcessedDocuments.size())
		{
			publishProgress(1, index + 1, AppState.offlineProcessedDocuments.size());
			
			if (AppState.offlineProcessedDocuments.get(index).local)
			{
				// A local document is finalized only when no pending signatures are found for it
				// and the network is up. Otherwise it is skipped without recording an error.
				if ((PendingSignatureList.findPendingSignatures(AppState.offlineProcessedDocuments.get(index).aDocGUI, activity) == null) && (NetworkChecker.isNetworkAvailable(activity)))
				{
					try
					{
						finalizeDocument(AppState.offlineProcessedDocuments.get(index).aDocGUI, activity);
					}
					catch (ServiceException serviceEx)
					{
						signatureError = new SignatureErrorDTO();
						signatureError.m_sDocGUI = AppState.offlineProcessedDocuments.get(index).aDocGUI;
						
						// The error carries the GUI of the last pending signer when the list has
						// entries, and names the document only when it has none.
						if ((AppState.offlineProcessedDocuments.get(index).aPendingSignaturesList != null) && (AppState.offlineProcessedDocuments.get(index).aPendingSignaturesList.size() > 0))
						{
							signatureError.m_SignatureGUI = AppState.offlineProcessedDocuments.get(index).aPendingSignaturesList.get(AppState.offlineProcessedDocuments.get(index).aPendingSignaturesList.size() - 1).SignerDTO.SignerGUI;
						}
						else
						{
							signatureError.m_SignatureGUI = null;
						}
						
						// The error text is the exception message, not the ErrorInfo used
						// elsewhere.
						signatureError.m_sErrorText = serviceEx.getMessage();
						errors.add(signatureError);
					}
				}
			}
			else
			{
				// Once a signer has rejected, later signatures are only cleaned up locally
				boolean rejected = false;
				documents = AppState.offlineProcessedDocuments.get(index).aPendingSignaturesList;
				// Example: for the statuses Signed, Rejected, Signed, the first signature is
				// posted, the second is rejected on the server, and the third only has its local
				// files removed.
				for (SignerDocumentDTO document : documents)
				{
					try
					{
						// Statuses other than Rejected and Signed are left untouched.
						if (document.SignatureStatus == SignerDocumentDTO.SignatureStatusType.Rejected)
						{
							rejected = true;
							rejectDocument(document, activity);
							rejected = true;
						}
						else if (document.SignatureStatus == SignerDocumentDTO.SignatureStatusType.Signed)
						{
							signDocument(document, activity, rejected);
						}
					}
					catch (ServiceException serviceEx)
					{
						// A failing signer is recorded and the loop goes on with the next one.
						// rejected is set before rejectDocument runs, so later signatures stay
						// local-only even when the rejection post fails.
						signatureError = new SignatureErrorDTO();
						signatureError.m_sDocGUI = document.DocGUI;
						signatureError.m_SignatureGUI = document.SignerDTO.SignerGUI;
						signatureError.m_sErrorText = serviceEx.getMessage();
						errors.add(signatureError);
					}
				}
			}
			
			index++;
		}
	}
	
	private void uploadPendingSignatures(Activity activity) throws ServiceException
	{
		// Starts empty so that a tolerated error below leaves no signers to build from.
		List<SignerDocumentDTO> signers = new ArrayList<SignerDocumentDTO>();
		try
		{
			signers = client.getPendingSignatures();
		}
		catch (ServiceException serviceEx)
		{
			// Error code 102 is tolerated and leaves the list empty
			if (serviceEx.getError().code != 102)
			{
				throw serviceEx;
			}
		}
		
		List<PendingDocSignaturesDTO> pendingSignatures = PendingSignatureList.buildPendingDocuments(signers, true, activity);
		int index = 0;
		PendingDocuments pendingDocuments = new PendingDocuments(pendingSignatures, activity);
		// Only the documents reported as new are rendered in the loop. syncDocuments runs
		// afterwards whatever the count.
		List<String> newDocuments = pendingDocuments.getNewDocumentIds();
		
		while (index < newDocuments.size())
		{
			// Phase 0 marks the rendering step. Example: with two new documents it reports 1 of 2,
			// then 2 of 2.
			publishProgress(0, index + 1, newDocuments.size());
			pendingDocuments.renderDocument(newDocuments.get(index));
			index++;
		}
		pendingDocuments.syncDocuments();
	}
	
	/**
	 * When rejectionsBefore is false, uploads the signer data if present and the stored signature,
	 * split into fragments or sent whole according to the preference. In both cases it then
	 * deletes the signer's local signature data and info. If a post throws, nothing local is
	 * deleted and the signature stays for a later pass.
	 */
	private void signDocument(SignerDocumentDTO signer, Activity activity, boolean rejectionsBefore) throws ServiceException
	{
		SignerDTO signerDTO;
		String signatureData;
		
		if (!rejectionsBefore)
		{
			signerDTO = signer.SignerDTO;
			// The presence check uses SignerData, but the payload is built from SignerName,
			// NumberID and TypeOfID.
			if (signerDTO.SignerData != null)
			{
				client.putSignerData(DtoJson.serializeSignerData(signerDTO.SignerName, signerDTO.NumberID, signerDTO.TypeOfID), signer.SignerDTO.SignerGUI);
			}
			
			signatureData = OfflineDocumentStore.readSignatureData(signer.SignerDTO.SignerGUI, activity);
			
            if (PreferencesHelper.isPostFragmented(activity))
            {
            	client.postServerSignatureFragments(signatureData, signer.SignerDTO.SignerGUI);
            }
            else
            {
            	client.postServerSignature(signatureData, signer.SignerDTO.SignerGUI);
            }
		}
		
		OfflineDocumentStore.deleteSignatureData(signer.SignerDTO.SignerGUI, activity);
		OfflineDocumentStore.deleteSignatureInfo(signer.DocGUI, signer.SignerDTO.SignerGUI, activity);
	    
	    // The snapshot and rendered pages belong to the whole document, so they are removed only
	    // after the last signer's info is gone.
	    if (!OfflineDocumentStore.hasSignatureInfo(signer.DocGUI, activity))
	    {
	    	OfflineDocumentStore.deleteSnapshot(signer.DocGUI, activity);
	    	OfflineDocumentStore.deleteRenderedDocuments(signer.DocGUI, activity);
	    }
	}
	
	/**
	 * Posts an empty rejection reason for the signer, then deletes that signer's local info. Once
	 * no signer info remains, it also deletes the document's snapshot and rendered pages. If the
	 * post throws, the local info is kept.
	 */
	private void rejectDocument(SignerDocumentDTO signer, Activity activity) throws ServiceException
	{
		String signatureData = DtoJson.serializeRejectionReason("");
		client.postRejectedSignature(signatureData, signer.SignerDTO.SignerGUI);
	    OfflineDocumentStore.deleteSignatureInfo(signer.DocGUI, signer.SignerDTO.SignerGUI, activity);
	    
	    if (!OfflineDocumentStore.hasSignatureInfo(signer.DocGUI, activity))
	    {
	    	OfflineDocumentStore.deleteSnapshot(signer.DocGUI, activity);
	    	OfflineDocumentStore.deleteRenderedDocuments(signer.DocGUI, activity);
	    }
	}
	
	/**
	 * Sends a locally held document with its collected signatures, then deletes its local copy and
	 * clears localDocumentGuid. If the post throws, the local files stay in place.
	 */
	private void finalizeDocument(String documentGUID, Activity activity) throws ServiceException
	{
		String signatureData = OfflineDocumentStore.readLocalDocument(documentGUID, activity);
		// The pending signatures stored for the document are combined with the local document
		// content into one server payload.
		String documentData = DocumentHelper.buildServerDocumentJson(signatureData, PendingSignatureList.getPendingSignatures(documentGUID, activity), activity);
		
		ServerApi serverApi = new ServerApi(activity);
		serverApi.postOfflineSignedDocument(documentData);
		
		DocumentHelper.cleanupDocument(documentGUID, activity);
		// Reached only after both the post and the cleanup return.
		AppState.localDocumentGuid = "";
	}
}
