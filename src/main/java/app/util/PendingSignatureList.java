/*
 * Builds and maintains the in-memory list of documents awaiting signatures held in AppState. Flat
 * signer records are sorted, cut into runs of equal DocGUI, and each run becomes one
 * pending-document entry, which are then ordered by title or by server order according to
 * preferences. The remove methods keep AppState.signerDocuments and AppState.pendingSignatures in
 * step, and the lookups search either a given list or the lists PendingDocuments returns.
 */
package app.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.core.AppState;
import app.exception.LocalException;
import comparators.DocGuiComparator;
import comparators.ServerOrderComparator;
import comparators.TitleComparator;
import validatedid.android.DTOs.PendingDocSignaturesDTO;
import validatedid.android.DTOs.SignerDocumentDTO;
import validatedid.android.vidsignerdroid.R;

public class PendingSignatureList {

	/**
	 * Sorts the caller's list in place; groupByDocument splits only where neighbouring DocGUIs
	 * differ, so records of one document must end up adjacent. Each entry takes its id, title,
	 * server order and local flag from the first signer of its group. A preference equal to the
	 * orderDocumentListAValue resource selects title order; any other value selects server order.
	 */
	public static List<PendingDocSignaturesDTO> buildPendingDocuments(List<SignerDocumentDTO> pendingDocuments, boolean local, Activity activity){
		
		Collections.sort(pendingDocuments, new DocGuiComparator());
		ArrayList<ArrayList<SignerDocumentDTO>> documents = groupByDocument(pendingDocuments);
		
		PendingDocSignaturesDTO[] pending = new PendingDocSignaturesDTO[documents.size()];
		for (int i=0;i<documents.size();i++){
			pending[i] = new PendingDocSignaturesDTO();
			pending[i].aDocGUI = documents.get(i).get(0).DocGUI;
			pending[i].aDocTittle = documents.get(i).get(0).FileName;
			pending[i].aIndexServerOrder = documents.get(i).get(0).IndexServerOrder;
			pending[i].aPendingSignaturesList = documents.get(i);
			
			String snapshot = null;
			// Local documents use the environment-prefixed offline snapshot path; others use a
			// bare name such as "snapthotD1.png" for id D1.
			if (local)
				snapshot = OfflineDocumentStore.snapshotPath(documents.get(i).get(0).DocGUI, activity);
			else{
				String id = documents.get(i).get(0).DocGUI;
				snapshot =  "snapthot" + id + ".png";
			}
			pending[i].aDocSnapshotPath = snapshot;
			// The snapshot choice above follows the local argument, while this flag is copied from
			// the group's first signer record.
			pending[i].local = documents.get(i).get(0).local;
		}		
							
		List<PendingDocSignaturesDTO> pendingList = new ArrayList<PendingDocSignaturesDTO>();	
		pendingList.addAll(Arrays.asList(pending));				
		if (PreferencesHelper.getDocumentListOrder(activity).equals(activity.getResources().getString(R.string.orderDocumentListAValue)))
			Collections.sort(pendingList,new TitleComparator());
		else
			Collections.sort(pendingList,new ServerOrderComparator());
		
		return pendingList;
	}



	/**
	 * Compares GUIDs case-sensitively; if several records match, the last one wins, and with no
	 * match AppState.signerDocument is left unchanged.
	 */
	public static void selectSigner(String signerGUI) {
		
		for (int i=0;i< AppState.signerDocuments.size();i++){
			if (AppState.signerDocuments.get(i).SignerDTO.SignerGUI.equals(signerGUI)){
				AppState.signerDocument = AppState.signerDocuments.get(i);
			}
		}
		
	}



	/**
	 * Returns the live signer list of the first document with a matching id, or null when none
	 * matches.
	 */
	public static List<SignerDocumentDTO> getPendingSignatures(String docId, Activity activity) throws LocalException {				
		List<PendingDocSignaturesDTO> pendingDocuments = PendingDocuments.listDocuments(activity);
		for(PendingDocSignaturesDTO pending:pendingDocuments){
			if (pending.aDocGUI.equals(docId))
				return pending.aPendingSignaturesList;
		}
		return null;
	}



	/**
	 * Finds the last pending entry with the id, removes each of its signers from signerDocuments,
	 * then removes the entry itself. A missing id throws LocalException; any other exception is
	 * wrapped in one, and the outer catch passes whatever reaches it to sneakyThrow so it leaves
	 * unchanged.
	 */
	public static void removePendingDocument(String docId) throws LocalException {
		try {
			int startDocumentIndex = -1;
			try {
				for (int i = 0; i < AppState.pendingSignatures.size(); i++) {
					if (AppState.pendingSignatures.get(i).aDocGUI
							.equals(docId)) {
						startDocumentIndex = i;
					}
				}

				if (startDocumentIndex >= 0) {
					for (int j = 0; j < AppState.pendingSignatures
							.get(startDocumentIndex).aPendingSignaturesList
							.size(); j++) {
						SignerDocumentDTO currentSigner = AppState.pendingSignatures
								.get(startDocumentIndex).aPendingSignaturesList
								.get(j);
						// Removes the first element equal to currentSigner; a signer absent from
						// signerDocuments leaves that list unchanged.
						AppState.signerDocuments.remove(currentSigner);
					}
					AppState.pendingSignatures.remove(startDocumentIndex);

				} else {
					throw new LocalException(
							"Error trying to remove from the pending list the performed signature with GUI: "
									+ AppState.signerDocument.SignerDTO.SignerGUI);
				}
			} catch (LocalException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new LocalException(
						"Error trying to remove from the pending list the performed signature with GUI: "
								+ AppState.signerDocument.SignerDTO.SignerGUI
								+ " Error: " + ex.getMessage());
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}

	}
	
	/**
	 * Removes the current signer from signerDocuments, then from the first pending document whose
	 * list holds it, dropping that document once its list is empty. For example a document with
	 * signers [A, B] and current A leaves [B]; removing B later removes the document. If no
	 * pending list holds the signer, LocalException is thrown after signerDocuments has already
	 * changed.
	 */
	public static void removeCurrentSignature() throws LocalException {
		try {
			AppState.signerDocuments
					.remove(AppState.signerDocument);
			try {
				int startDocumentIndex = -1;
				int startSignatureIndex = -1;

				for (int i = 0; i < AppState.pendingSignatures
						.size(); i++) {

					int index = AppState.pendingSignatures
							.get(i).aPendingSignaturesList
							.indexOf(AppState.signerDocument);
					if( index != -1 ){
						startSignatureIndex = index;
						startDocumentIndex = i;
						// Stops at the first match so only one pending entry is changed.
						break;
					}
				}

				if (startDocumentIndex != -1) {
					AppState.pendingSignatures
							.get(startDocumentIndex).aPendingSignaturesList
							.remove(startSignatureIndex);

					if ( AppState.pendingSignatures
									.get(startDocumentIndex).aPendingSignaturesList.size() == 0)
						AppState.pendingSignatures
								.remove(startDocumentIndex);

				} else {
					throw new LocalException(
							"Error trying to remove from the pending list the performed signature with GUI: "
									+ AppState.signerDocument.SignerDTO.SignerGUI);
				}
			} catch (LocalException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new LocalException(
						"Error trying to remove from the pending list the performed signature with GUI: "
								+ AppState.signerDocument.SignerDTO.SignerGUI
								+ " Error: " + ex.getMessage());
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}

	}
	

	/**
	 * Splits a list sorted by DocGUI into runs of equal DocGUI, copying each sublist so later
	 * changes to a group leave the input alone. For example DocGUIs [A, A, B] give [[A, A], [B]]:
	 * the split at index 2 closes the first run and the final run is added after the loop; an
	 * empty input gives no groups.
	 */
	private static ArrayList<ArrayList<SignerDocumentDTO>> groupByDocument(List<SignerDocumentDTO> pendingDocuments) {
		
		int currentFirstDocument = 0;
		ArrayList<ArrayList<SignerDocumentDTO>> groups = new ArrayList<ArrayList<SignerDocumentDTO>>();
		//Para cada documento en la lista
		for (int i = 1; i < pendingDocuments.size(); i++) {
			if (!pendingDocuments.get(i).DocGUI.equals(pendingDocuments.get(i - 1).DocGUI)) {
				groups.add(new ArrayList<SignerDocumentDTO>(pendingDocuments.subList(currentFirstDocument, i)));				
				currentFirstDocument = i;
			}
		}
		
		if (pendingDocuments.size() > 0) {
			groups.add(new ArrayList<SignerDocumentDTO>(pendingDocuments.subList(currentFirstDocument, pendingDocuments.size())));
		}
		
		return groups;
		
	}



	/**
	 * Unlike selectSigner, GUIDs match here ignoring case; returns the first match across all
	 * documents, or null.
	 */
	public static SignerDocumentDTO findSignerDocument(
			List<PendingDocSignaturesDTO> pendingSignatures, String signerGUI) {
		
		for (PendingDocSignaturesDTO pending : pendingSignatures) {
			for (SignerDocumentDTO signerDocument : pending.aPendingSignaturesList) {
				if (signerDocument.SignerDTO.SignerGUI.equalsIgnoreCase(signerGUI)) {
					return signerDocument;
				}
			}
		}
		
		return null;
	}



	/**
	 * Same search as getPendingSignatures, but over the lists from
	 * PendingDocuments.listPendingDocuments.
	 */
	public static List<SignerDocumentDTO> findPendingSignatures(
			String docId, Activity activity) throws LocalException {
		
		List<PendingDocSignaturesDTO> pendingDocuments = PendingDocuments.listPendingDocuments(activity);
		
		for(PendingDocSignaturesDTO pending:pendingDocuments){
			if (pending.aDocGUI.equals(docId))
				return pending.aPendingSignaturesList;
		}
		
		return null;
		
	}
	
	// Rethrows a checked exception without declaring it in the caller's signature
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generic casts are erased at run time, so the original Throwable is thrown as it is; the
		// RuntimeException return type only lets callers write "throw sneakyThrow(...)".
		throw (T) thrown;
	}
	
}
