/*
 * Reconciles signature records stored on the device with the document list received from the
 * server. Stored records are read from files whose names start with the OfflineDocumentStore
 * signature-info prefix, then parsed, grouped into per-document entries and sorted in the user's
 * chosen order. An instance captures two stored lists at construction, one pending and one
 * non-pending, each with local entries removed. syncDocuments and getNewDocumentIds compare these
 * lists with the server list by document GUID, and renderDocument downloads and stores one
 * document's pages, snapshot and signer data.
 */
package app.util;

import android.app.Activity;

import app.exception.LocalException;
import app.exception.ServiceException;
import app.net.DtoJson;
import app.net.ServerApi;
import comparators.ServerOrderComparator;
import comparators.TitleComparator;
import helpers.FileCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import validatedid.android.DTOs.DocRenderedPagesDTO;
import validatedid.android.DTOs.DocSnapshotDTO;
import validatedid.android.DTOs.PendingDocSignaturesDTO;
import validatedid.android.DTOs.SignerDocumentDTO;
import validatedid.android.vidsignerdroid.R;

public class PendingDocuments
{
	/**
	 * Stored non-local documents whose signature status is Pending.
	 */
	List<PendingDocSignaturesDTO> remoteDocs;
	/**
	 * Stored non-local documents whose status is anything other than Pending.
	 */
	List<PendingDocSignaturesDTO> localDocs;
	/**
	 * The server document list, exactly as passed to the constructor.
	 */
	List<PendingDocSignaturesDTO> documents;
	Activity activity;

	public PendingDocuments(List<PendingDocSignaturesDTO> serverDocuments, Activity activity) throws LocalException
	{
		// Both stored lists are read once here, so this instance does not see later file changes.
		this.remoteDocs = PendingDocuments.listPendingRemoteDocuments(activity);
		this.localDocs = PendingDocuments.listRemoteDocuments(activity);
		this.documents = serverDocuments;
		this.activity = activity;
	}

	public static List<PendingDocSignaturesDTO> listDocuments(Activity ctx) throws LocalException
	{
		List<PendingDocSignaturesDTO> ret = loadDocuments(ctx, false);
		return ret;
	}

	public static List<PendingDocSignaturesDTO> listRemoteDocuments(Activity ctx) throws LocalException
	{
		List<PendingDocSignaturesDTO> ret = loadDocuments(ctx, false);
		int length = ret.size();
	
		// Walks backwards so that each removal leaves the indexes still to be visited unchanged.
		for (int i = length - 1; i >= 0; i--)
		{
			if (ret.get(i).local)
			{
				ret.remove(i);
			}
		}
		return ret;
	}

	public void syncDocuments() throws LocalException
	{
		// Example: pending stored [A, B, C], non-pending stored [B] and server [C] give toDelete
		// [A] and toRender [B]; C appears in neither.
		List<String> toDelete = getRemovedIds(this.documents, this.remoteDocs, this.localDocs);
		List<String> toRender = getAddedSharedIds(this.documents, this.remoteDocs, this.localDocs);
		
		saveDocuments(toDelete, this.remoteDocs, this.activity);
		saveSignatures(toRender, this.remoteDocs, this.activity);
	}

	public List<String> getNewDocumentIds()
	{
		// Returns server ids found in neither stored list, in server list order.
		List<String> toRender = getOnlyInFirst(this.documents, this.remoteDocs, this.localDocs);
		
		return toRender;
	}

	/**
	 * For each listed non-local document, deletes the stored signature info of every one of its
	 * signers.
	 */
	private static void saveSignatures(List<String> ids, List<PendingDocSignaturesDTO> documents, Activity ctx) throws LocalException
	{
		for (PendingDocSignaturesDTO doc : documents)
		{
			if (!doc.local)
			{
				if (ids.contains(doc.aDocGUI))
				{
					for (SignerDocumentDTO signature: doc.aPendingSignaturesList)
					{
						OfflineDocumentStore.deleteSignatureInfo(signature.DocGUI, signature.SignerDTO.SignerGUI, ctx);
					}
				}
			}
		}
	}

	/**
	 * Returns ids of stored pending documents that are absent from the server list but are also
	 * stored as non-pending.
	 */
	private static List<String> getAddedSharedIds(
			List<PendingDocSignaturesDTO> documents, 
			List<PendingDocSignaturesDTO> pendElems, 
			List<PendingDocSignaturesDTO> signElems)
	{
		List<String> result = new ArrayList<String>();

		List<String> originalIds = extractGuids(documents);
		List<String> localIds = extractGuids(pendElems);
		List<String> serverIds = extractGuids(signElems);
		
		for (String id : localIds)
		{
			if (!originalIds.contains(id) && serverIds.contains(id))
			{
				result.add(id);
			}
		}

		return result;
	}

	/**
	 * Matches ids case-insensitively and keeps scanning, so every server entry with that id is
	 * processed.
	 */
	public void renderDocument(String docId) throws ServiceException
	{
		ServerApi server = new ServerApi(activity);
		for (PendingDocSignaturesDTO elem : this.documents)
		{
			if (elem.aDocGUI.equalsIgnoreCase(docId))
			{
				try
				{
					// Both downloads finish before anything is saved, so a failure in either
					// leaves no new page or snapshot files for this document.
					DocSnapshotDTO snapshot = server.getDocumentSnapshot(elem.aDocGUI);
					DocRenderedPagesDTO renderedDocument = server.getDocumentRendered(elem.aDocGUI);
					
					for (int i = 0; i < renderedDocument.DocPageRendered.length; i++)
					{
						// Page files are keyed by document GUID and zero-based page index.
						OfflineDocumentStore.saveRenderedDocument(elem.aDocGUI, i, renderedDocument.DocPageRendered[i], activity);
					}
					
					OfflineDocumentStore.saveSnapshotFile(elem.aDocGUI, snapshot.DocSnapshot, activity);
					
					for (SignerDocumentDTO mySignature : elem.aPendingSignaturesList)
					{
						OfflineDocumentStore.saveSignerInfo(mySignature.DocGUI, mySignature.SignerDTO.SignerGUI, mySignature, activity);
					}
				}
				catch(ServiceException ex)
				{
					try
					{
						OfflineDocumentStore.savePendingSignatures(elem, this.activity);
					}
					catch(LocalException wex){}
					
					throw ex;
				}
			}
		}
	}

	public static List<PendingDocSignaturesDTO> listPendingRemoteDocuments(Activity ctx) throws LocalException
	{
		List<PendingDocSignaturesDTO> ret = loadDocuments(ctx, true);
		int length = ret.size();

		for (int i = length - 1; i >= 0; i--)
		{
			if (ret.get(i).local)
			{
				ret.remove(i);
			}
		}
		return ret;
	}

	/**
	 * Returns ids of stored pending documents that are absent from both the server list and the
	 * non-pending stored list.
	 */
	private static List<String> getRemovedIds(
			List<PendingDocSignaturesDTO> documents, 
			List<PendingDocSignaturesDTO> pendElems, 
			List<PendingDocSignaturesDTO> signElems)
	{
		List<String> result = new ArrayList<String>();

		List<String> originalIds = extractGuids(documents);
		List<String> localIds = extractGuids(pendElems);
		List<String> serverIds = extractGuids(signElems);
		
		for (String id : localIds)
		{
			if (!originalIds.contains(id) && !serverIds.contains(id))
			{
				result.add(id);
			}
		}

		return result;
	}

	/**
	 * Passes each listed non-local document to OfflineDocumentStore.savePendingSignatures.
	 */
	private static void saveDocuments(List<String> ids, List<PendingDocSignaturesDTO> documents, Activity ctx) throws LocalException
	{
		for (PendingDocSignaturesDTO doc : documents)
		{
			if (!doc.local)
			{
				if (ids.contains(doc.aDocGUI))
				{
					OfflineDocumentStore.savePendingSignatures(doc, ctx);
				}
			}
		}
	}


	public static List<PendingDocSignaturesDTO> listPendingDocuments(Activity ctx) throws LocalException
	{
		List<PendingDocSignaturesDTO> ret = loadDocuments(ctx, true);
		return ret;
	}

	private static List<PendingDocSignaturesDTO> loadDocuments(Activity ctx, boolean onlyPending) throws LocalException
	{
		String prefix = OfflineDocumentStore.signatureInfoPrefix(ctx);
		List<String> filenames = FileCache.listFilesWithPrefix(prefix, ctx.getApplicationContext());
		List<SignerDocumentDTO> docs = loadSignerDocuments(filenames, ctx, onlyPending);
		// Crear los elementos para la gui con aPendingSignaturesList id,title asociadas
		List<PendingDocSignaturesDTO> docsgui = PendingSignatureList.buildPendingDocuments(docs, true, ctx);
		// Sorts by title, ascending and ignoring case, when the saved preference equals the
		// orderDocumentListAValue resource string; otherwise sorts descending by server index.
		if (PreferencesHelper.getDocumentListOrder(ctx).equals(ctx.getResources().getString(R.string.orderDocumentListAValue)))
		{
			// Ordenadas
			Collections.sort(docsgui, new TitleComparator());
		}
		else
		{
			Collections.sort(docsgui, new ServerOrderComparator());
		}
		return docsgui;
	}

	/**
	 * When onlyPending is true, keeps records with Pending status; when false, keeps records with
	 * every other status.
	 */
	private static List<SignerDocumentDTO> loadSignerDocuments(List<String> filenames, Activity ctx, boolean onlyPending) throws LocalException
	{
		ArrayList<SignerDocumentDTO> pending = new ArrayList<SignerDocumentDTO>();
		for (String file : filenames)
		{
			// Each file holds one signer document as JSON, and a failure to read any one file
			// stops the whole load with a LocalException.
			String doc = FileCache.readTextFile(file, ctx);
			SignerDocumentDTO item = DtoJson.parseSignerDocument(doc);
			if (onlyPending)
			{
				if (item.SignatureStatus == SignerDocumentDTO.SignatureStatusType.Pending)
				{
					pending.add(item);	
				}
			}
			else
			{
				if (item.SignatureStatus != SignerDocumentDTO.SignatureStatusType.Pending)
				{
					pending.add(item);	
				}
			}
		}
		return pending;
	}

	/**
	 * Collects aDocGUI values in list order, including any duplicates.
	 */
	private static List<String> extractGuids(List<PendingDocSignaturesDTO> documents)
	{
		List<String> result = new ArrayList<String>();
		for (PendingDocSignaturesDTO item : documents)
		{
			result.add(item.aDocGUI);
		}
		return result;
	}


	private static List<String> getOnlyInFirst(
			List<PendingDocSignaturesDTO> documents,
			List<PendingDocSignaturesDTO> pendElems, 
			List<PendingDocSignaturesDTO> signElems)
	{
		List<String> result = new ArrayList<String>();

		List<String> documentIds = extractGuids(documents);
		List<String> pendingIds = extractGuids(pendElems);
		List<String> signedIds = extractGuids(signElems);
	
		for (String id : documentIds)
		{
			if (!pendingIds.contains(id) && !signedIds.contains(id))
			{
				result.add(id);
			}
		}

		return result;
	}
}
