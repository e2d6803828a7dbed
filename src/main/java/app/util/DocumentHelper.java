package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import app.core.AppState;
import app.exception.ErrorInfo;
import app.exception.LocalException;
import app.exception.ServiceException;
import helpers.FileCache;
import validatedid.android.DTOs.DocRenderedPagesDTO;
import validatedid.android.DTOs.DocSnapshotDTO;
import validatedid.android.DTOs.LocalDocumentDTO;
import validatedid.android.DTOs.PendingDocSignaturesDTO;
import validatedid.android.DTOs.ServerLocalDocumentDTO;
import validatedid.android.DTOs.ServerLocalDocumentSignatureDTO;
import validatedid.android.DTOs.ServerSignatureDTO;
import validatedid.android.DTOs.SignerDocumentDTO;
import validatedid.android.DTOs.VisibleDTO;
import validatedid.android.vidsignerdroid.R;

/**
 * Static helpers that read and mutate the shared AppState fields. Callers must have AppState
 * populated before use.
 */
public class DocumentHelper
{
	/*
	 * Saves the current local document, its rendered pages, snapshot and
	 * signer data to local storage
	 */
	public static void syncDocuments(Activity activity) throws LocalException
	{
		// 1. Save local document
		OfflineDocumentStore.saveLocalDocument(AppState.localDocumentGuid, DocumentHelper.toJson(AppState.localDocument),
				activity);

		// 2. Save rendered pages
		for (int i = 0; i < AppState.renderedPages.DocPageRendered.length; i++)
		{
			// Every stored file is keyed by AppState.localDocumentGuid, so it must be set first. Page
			// files use the same 0-based index as DocPageRendered.
			OfflineDocumentStore.saveRenderedDocument(AppState.localDocumentGuid, i,
					AppState.renderedPages.DocPageRendered[i], activity);
		}

		// 3. Save document snapshot
		OfflineDocumentStore.saveSnapshotFile(AppState.localDocumentGuid, DocumentHelper.createSnapshot(AppState.renderedPages).DocSnapshot,
				activity);

		// 4. Save each document signer
		for (SignerDocumentDTO sDocument : AppState.signerDocuments)
		{
			// Save Signer information file
			OfflineDocumentStore.saveSignerInfo(sDocument.DocGUI, sDocument.SignerDTO.SignerGUI, sDocument, activity);

			// Save Signer signature file
			OfflineDocumentStore.saveSignatureData(AppState.signaturesBySigner.get(sDocument.SignerDTO.SignerGUI),
					sDocument.SignerDTO.SignerGUI, activity);
		}
	}

	public static ArrayList<SignerDocumentDTO> createSignerDocuments(LocalDocumentDTO localDoc)
	{
		// Returns an empty list, never null, when there are no signers. Each call generates fresh
		// GUIDs, so two calls give signers different ids.
		ArrayList<SignerDocumentDTO> aList = new ArrayList<SignerDocumentDTO>();

		if (localDoc.Signers != null && localDoc.Signers.length > 0)
		{
			for (int i = 0; i < localDoc.Signers.length; i++)
			{
				SignerDocumentDTO signDoc = new SignerDocumentDTO();

				signDoc.DocGUI = AppState.localDocumentGuid;
				signDoc.FileName = localDoc.FileName;
				signDoc.SignatureStatus = SignerDocumentDTO.SignatureStatusType.Pending;

				signDoc.SignerDTO = localDoc.Signers[i];

				// Each signer of the local document gets a new GUID
				signDoc.SignerDTO.SignerGUI = generateGuid();
				// Marks the entry as a local document.
				signDoc.local = true;

				aList.add(signDoc);
			}
		}

		return aList;
	}

	public static String toJson(LocalDocumentDTO objDocumentDTO) throws LocalException
	{
		String sJSONDocument;

		Gson gson = new Gson();

		try
		{
			// Generate json string
			sJSONDocument = gson.toJson(objDocumentDTO, LocalDocumentDTO.class);

		}
		catch (Exception e)
		{
			// Any conversion failure is rethrown as LocalException with the message prefixed.
			throw new LocalException("Error parsing JSON: " + e.getMessage());
		}
		return sJSONDocument;
	}

	/**
	 * Method to remove signature document from pending signatures list
	 * 
	 */
	public static void removePendingSignature(String sSignerGUI)
	{
		// Only the first offlinePendingDocuments entry is searched. The match is case-insensitive, and
		// only the first match is removed.
		for (int i = 0; i < AppState.offlinePendingDocuments.get(0).aPendingSignaturesList.size(); i++)
		{
			if (AppState.offlinePendingDocuments.get(0).aPendingSignaturesList.get(i).SignerDTO.SignerGUI
					.equalsIgnoreCase(sSignerGUI))
			{
				AppState.offlinePendingDocuments.get(0).aPendingSignaturesList.remove(AppState.offlinePendingDocuments.get(0).aPendingSignaturesList.get(i));
				return;
			}
		}
	}

	/**
	 * Method to count pending signatures
	 * 
	 */
	public static int countPendingSignatures()
	{
		// A null or empty signerDocuments gives 0. A null SignatureStatus throws
		// NullPointerException.
		int pending = 0;

		if (AppState.signerDocuments != null && AppState.signerDocuments.size() > 0)
		{
			for (int i = 0; i < AppState.signerDocuments.size(); i++)
			{
				if (AppState.signerDocuments.get(i).SignatureStatus.equals(SignerDocumentDTO.SignatureStatusType.Pending))
				{
					pending++;
				}
			}
		}

		return pending;
	}

	/**
	 * Creates a rendered document from the base64 string document, every page
	 * render on a different image. Can store one or several images per Doc,
	 * depending on the number of pages in the actual document.
	 * 
	 * @param aLocalDocument
	 */
	@SuppressLint("NewApi")
	public static DocRenderedPagesDTO renderPages(final LocalDocumentDTO aLocalDocument, final Activity activity) throws ServiceException
	{
		DocRenderedPagesDTO docPagesRendered = new DocRenderedPagesDTO();

		try
		{
			// The base64 content is written to a file first, because PdfRenderer needs a seekable
			// ParcelFileDescriptor.
			File file = FileCache.writeBase64ToFile(aLocalDocument.FileName, aLocalDocument.DocContent,
					activity.getApplicationContext());

			PdfRenderer renderer = new PdfRenderer(
					ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE));

			if (renderer.getPageCount() > 0)
			{
				docPagesRendered.DocPageRendered = new String[renderer.getPageCount()];

				for (int pageIndex = 0; pageIndex < renderer.getPageCount(); pageIndex++)
				{
					PdfRenderer.Page page = renderer.openPage(pageIndex);

					int width = 0;
					int height = 0;

					// Pages are rendered at twice their size in points. A 612x792 page becomes
					// 1224x1584, and at 4 bytes per ARGB_8888 pixel that is 7,755,264 bytes per
					// bitmap, with two bitmaps allocated per page.
					width = page.getWidth() * 2;
					height = page.getHeight() * 2;

                    Bitmap originalPage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Bitmap pdfPage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

					Canvas canv = new Canvas(pdfPage);

					// The white fill goes first because render draws only page content; otherwise
					// unpainted areas stay transparent in the PNG.
					canv.drawColor(Color.WHITE);

					canv.drawBitmap(originalPage, 0f, 0f, null);

					page.render(pdfPage, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument 0 is ignored.
					pdfPage.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);

					byte[] byteArray = byteArrayOutputStream.toByteArray();
					docPagesRendered.DocPageRendered[pageIndex] = Base64.encodeToString(byteArray,
							Base64.DEFAULT);

					page.close();

					// NextPage ends at -1. With zero pages, DocPageRendered stays null and
					// NextPage and NumberOfPages keep their defaults.
					docPagesRendered.NextPage = 0;
					docPagesRendered.NextPage -= 1;
					docPagesRendered.NumberOfPages = docPagesRendered.DocPageRendered.length;
				}
			}
			renderer.close();
		}
		catch (Exception ex)
		{
			// Any rendering failure clears savedDocumentGuid and surfaces as ServiceException with
			// code 107.
			AppState.savedDocumentGuid = "";
			throw new ServiceException(new ErrorInfo(107, activity
					.getResources().getString(R.string.error_generating_rendered_pages)));
		}
		return docPagesRendered;
	}

	public static LocalDocumentDTO parseLocalDocument(String jsonDoc) throws LocalException
	{
		LocalDocumentDTO objDocumentDTO;

		Gson gson = new Gson();

		try
		{
			objDocumentDTO = gson.fromJson(jsonDoc, LocalDocumentDTO.class);
		}
		catch (Exception e)
		{
			// Any parse failure is rethrown as LocalException with the message prefixed.
			throw new LocalException("Error parsing JSON: " + e.getMessage());
		}

		// Return object
		return objDocumentDTO;

	}

	public static String generateGuid()
	{
		return UUID.randomUUID().toString();
	}

	public static DocSnapshotDTO createSnapshot(DocRenderedPagesDTO docRenderedPagesDTO)
	{
		DocSnapshotDTO docSnapshotDTO = new DocSnapshotDTO();

		// The snapshot is page 0's base64 PNG. A null or empty DocPageRendered throws.
		docSnapshotDTO.DocSnapshot = docRenderedPagesDTO.DocPageRendered[0];

		return docSnapshotDTO;
	}

	public static List<PendingDocSignaturesDTO> createPendingSignatures(LocalDocumentDTO localDoc)
	{
		// Returns an empty list when there are no signers, otherwise exactly one entry for the
		// whole document.
		List<PendingDocSignaturesDTO> pendingSignaturesList = new ArrayList<PendingDocSignaturesDTO>();
		PendingDocSignaturesDTO aPendingDocSignaturesDTO = null;

		if (localDoc.Signers != null && localDoc.Signers.length > 0)
		{
			aPendingDocSignaturesDTO = new PendingDocSignaturesDTO();

			aPendingDocSignaturesDTO.aDocGUI = AppState.localDocumentGuid;
			aPendingDocSignaturesDTO.aDocTittle = localDoc.FileName;
			aPendingDocSignaturesDTO.aDocSnapshotPath = "";

			// Mark as local document
			aPendingDocSignaturesDTO.local = true;

			// Get signature documents, this collection will be used to complete the signer
			// information
			aPendingDocSignaturesDTO.aPendingSignaturesList = DocumentHelper.createSignerDocuments(localDoc);

			pendingSignaturesList.add(aPendingDocSignaturesDTO);
		}

		return pendingSignaturesList;
	}

	public static String buildServerDocumentJson(String jsonLocalDoc, List<SignerDocumentDTO> aPendingSignaturesList,
			Activity activity) throws LocalException
	{
		// Let's recover original doc
		LocalDocumentDTO localDoc = new Gson().fromJson(jsonLocalDoc, LocalDocumentDTO.class);

		return DocumentHelper.buildServerDocumentJson(localDoc, aPendingSignaturesList, activity);
	}

	public static String buildServerDocumentJson(LocalDocumentDTO localDoc,
			List<SignerDocumentDTO> aPendingSignaturesList, Activity activity) throws LocalException
	{
		String sJSONDocument = null;

		Gson gson = new Gson();

		ServerLocalDocumentDTO serverDocSubmission = new ServerLocalDocumentDTO();

		try
		{
			serverDocSubmission.LocalDocumentGUID = localDoc.LocalDocumentGUID;

			// contract
			serverDocSubmission.Subscription = localDoc.Subscription;

			// AdditionalData (if any)
			serverDocSubmission.AdditionalData = localDoc.AdditionalData;

			// Document data
			serverDocSubmission.DocContent = localDoc.DocContent;
			serverDocSubmission.FileName = localDoc.FileName;

			// Signer information lilst
			serverDocSubmission.Signatures = new ServerLocalDocumentSignatureDTO[aPendingSignaturesList.size()];

			// Each signer has different signature visible attributes (page position, etc)
			for (int i = 0; i < aPendingSignaturesList.size(); i++)
			{
				serverDocSubmission.Signatures[i] = new ServerLocalDocumentSignatureDTO();

				serverDocSubmission.Signatures[i].eMail = aPendingSignaturesList.get(i).SignerDTO.eMail;
				serverDocSubmission.Signatures[i].NumberID = aPendingSignaturesList.get(i).SignerDTO.NumberID;
				serverDocSubmission.Signatures[i].SignerName = aPendingSignaturesList.get(i).SignerDTO.SignerName;
				serverDocSubmission.Signatures[i].TypeOfID = aPendingSignaturesList.get(i).SignerDTO.TypeOfID;
				serverDocSubmission.Signatures[i].UserNotices = aPendingSignaturesList.get(i).SignerDTO.UserNotices;

				serverDocSubmission.Signatures[i].Visible = new VisibleDTO();
				serverDocSubmission.Signatures[i].Visible.Page = aPendingSignaturesList.get(i).SignerDTO.Visible.Page;
				serverDocSubmission.Signatures[i].Visible.PosX = aPendingSignaturesList.get(i).SignerDTO.Visible.PosX;
				serverDocSubmission.Signatures[i].Visible.PosY = aPendingSignaturesList.get(i).SignerDTO.Visible.PosY;
				serverDocSubmission.Signatures[i].Visible.SizeX = aPendingSignaturesList.get(i).SignerDTO.Visible.SizeX;
				serverDocSubmission.Signatures[i].Visible.SizeY = aPendingSignaturesList.get(i).SignerDTO.Visible.SizeY;
				serverDocSubmission.Signatures[i].Visible.Anchor = aPendingSignaturesList.get(i).SignerDTO.Visible.Anchor;
				serverDocSubmission.Signatures[i].Visible.SignatureField = aPendingSignaturesList.get(i).SignerDTO.Visible.SignatureField;

				serverDocSubmission.Signatures[i].UserNotices = null;

				// For a local document, the signature comes from signaturesBySigner keyed by SignerGUI, falling
				// back to the stored file when that yields null. AdditionalSignatures are sent
				// only in this branch.
				if (AppState.localDocumentMode)
				{
					serverDocSubmission.Signatures[i].Signature = gson.fromJson(
							AppState.signaturesBySigner.get(aPendingSignaturesList.get(i).SignerDTO.SignerGUI),
							ServerSignatureDTO.class);

					if (serverDocSubmission.Signatures[i].Signature == null)
						serverDocSubmission.Signatures[i].Signature = gson.fromJson(OfflineDocumentStore
								.readSignatureData(aPendingSignaturesList.get(i).SignerDTO.SignerGUI, activity),
								ServerSignatureDTO.class);

					// Add Additional signatures to send field
					serverDocSubmission.Signatures[i].AdditionalSignatures = aPendingSignaturesList.get(i).SignerDTO.AdditionalSignatures;
				}
				else
				{
					serverDocSubmission.Signatures[i].Signature = gson.fromJson(OfflineDocumentStore
							.readSignatureData(aPendingSignaturesList.get(i).SignerDTO.SignerGUI, activity),
							ServerSignatureDTO.class);
				}
			}

			// Generate json string
			sJSONDocument = gson.toJson(serverDocSubmission, ServerLocalDocumentDTO.class);

		}
		catch (Exception e)
		{
			throw new LocalException("Error parsing JSON: " + e.getMessage());
		}

		return sJSONDocument;
	}

	/*
	 * Removes info related to a signed/rejected document from local resources
	 */
	public static void cleanupDocument(String sDocumentGUID, Activity activity) throws LocalException
	{
		// Document files are removed before signer files. A null or empty list skips its loop.
		List<SignerDocumentDTO> aDocumentSigners = PendingSignatureList.findPendingSignatures(sDocumentGUID, activity);

		List<SignerDocumentDTO> aSignatures = PendingSignatureList.getPendingSignatures(sDocumentGUID, activity);

		// Remove local document
		OfflineDocumentStore.deleteSnapshot(sDocumentGUID, activity);
		OfflineDocumentStore.deleteRenderedDocuments(sDocumentGUID, activity);
		OfflineDocumentStore.deleteLocalDocument(sDocumentGUID, activity);

		// Remove local signatures if any pending
		if (aDocumentSigners != null && aDocumentSigners.size() > 0)
		{
			for (int i = 0; i < aDocumentSigners.size(); i++)
			{
				OfflineDocumentStore.deleteSignatureData(aDocumentSigners.get(i).SignerDTO.SignerGUI, activity);
				OfflineDocumentStore.deleteSignatureInfo(sDocumentGUID, aDocumentSigners.get(i).SignerDTO.SignerGUI,
						activity);
			}
		}

		// Also remove the signatures of the second pending list
		if (aSignatures != null && aSignatures.size() > 0)
		{
			for (int i = 0; i < aSignatures.size(); i++)
			{
				OfflineDocumentStore.deleteSignatureData(aSignatures.get(i).SignerDTO.SignerGUI, activity);
				OfflineDocumentStore.deleteSignatureInfo(sDocumentGUID, aSignatures.get(i).SignerDTO.SignerGUI,
						activity);
			}
		}

	}

	/*
	 * Method to identify signer from document signer list
	 */
	public static SignerDocumentDTO findSigner(String sGUI)
	{
		// The match is case-insensitive. As a side effect, AppState.selectedSignerIndex is set to the
		// match index; it is left unchanged when no signer matches.
		for (int i = 0; i < AppState.signerDocuments.size(); i++)
		{
			if (AppState.signerDocuments.get(i).SignerDTO.SignerGUI.equalsIgnoreCase(sGUI))
			{
				AppState.selectedSignerIndex = i;

				return AppState.signerDocuments.get(i);
			}
		}

		return null;
	}

	public static void resetState()
	{
		// selectedSignerIndex -1 is outside any list index. signaturesBySigner becomes an empty map, not null.
		// countPendingSignatures tolerates a null signerDocuments, but findSigner throws on it.
		AppState.localDocumentGuid = "";
		AppState.localDocument = null;
		AppState.selectedSignerIndex = -1;

		AppState.signaturesBySigner = new HashMap<String, String>();

		AppState.signerDocuments = null;
		AppState.offlinePendingDocuments = null;
	}
}
