/*
 * Keeps offline signing data in the file cache under names built from document and signer ids,
 * each prefixed by the current environment so preproduction and production files stay apart.
 * Private path builders produce the names; read, save and delete methods pass them to FileCache
 * with the application context. Signer records are stored as JSON and changed by
 * read-modify-write, while rendered pages are one PNG per page index under a shared prefix so they
 * can be listed or deleted together. savePendingSignatures clears what is cached for one pending
 * document.
 */
package app.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import app.exception.LocalException;
import app.net.DtoJson;
import helpers.FileCache;
import validatedid.android.DTOs.PendingDocSignaturesDTO;
import validatedid.android.DTOs.SignerDocumentDTO;

public class OfflineDocumentStore {

	
	/**
	 * Deletes the snapshot and all rendered pages, then each signer's info record; for local
	 * documents the document body and the signer's signature data go too. Only a failure deleting
	 * signature data is ignored; any other deletion failure stops the loop and leaves later
	 * signers' files in place.
	 */
	public static void savePendingSignatures(PendingDocSignaturesDTO pending, Activity activity) throws LocalException{
		
		deleteSnapshot(pending.aDocGUI, activity);
		
		deleteRenderedDocuments(pending.aDocGUI, activity);
		
		for(SignerDocumentDTO signerDocument : pending.aPendingSignaturesList){
			OfflineDocumentStore.deleteSignatureInfo(signerDocument.DocGUI,signerDocument.SignerDTO.SignerGUI,activity);
			if (pending.local){
				// Runs once per signer with that signer's DocGUI, so for a multi-signer document
				// the same path is deleted repeatedly.
				OfflineDocumentStore.deleteLocalDocument(signerDocument.DocGUI, activity);
				try{
					deleteSignatureData(signerDocument.SignerDTO.SignerGUI, activity);
				}catch(Exception ex){
					//ignore
				}
			}									
		}	
	}


	/**
	 * For example document D1 and signer S1 in production give
	 * "pro_offline_siginfo_doc_D1_sig_S1.json".
	 */
	private static String signatureInfoPath(String documentId, String signerId, Activity activity){
		return environmentPrefix(activity) + "offline_siginfo_doc_" + documentId + "_sig_" + signerId + ".json";
	}
	
	public static String readSignatureData(String signerId,Activity activity) throws LocalException{
		return FileCache.readTextFile(signatureDataPath(signerId,activity), activity.getApplicationContext());
	}
	
	public static void saveSignatureData(String data, String signerId, Activity activity) throws LocalException{
		FileCache.saveTextFile(signatureDataPath(signerId,activity),data,activity.getApplicationContext());
	}
	
	public static String[] readRenderedDocuments(String documentId,Activity activity) throws LocalException{
		List<String> images = new ArrayList<String>();
		// The listed paths are only counted; each page is then read by index from 0, so for n
		// files the pages must be numbered 0 to n-1 without gaps.
		List<String> paths = FileCache.listFilesWithPrefix(renderedDocPrefix(documentId,activity), activity.getApplicationContext());
		// Pages are saved from index 0, so they are read back in page order.
		for(int page = 0; page < paths.size(); page++){
			images.add(FileCache.readBase64File(renderedDocumentPath(documentId, page, activity), activity));
		}
		return images.toArray(new String[images.size()]);				
	}
	
	public static String  readLocalDocument(String docId,Activity activity) throws LocalException{
		return FileCache.readTextFile(localDocumentPath(docId,activity), activity.getApplicationContext());
	}
	
	/**
	 * Shares its start with signatureInfoPath, so a prefix listing with it finds the info files of
	 * every signer of the document.
	 */
	private static String signatureInfoDocPath(String documentId,Activity activity){
		return environmentPrefix(activity) + "offline_siginfo_doc_" + documentId;
	}
	
	
	public static boolean hasSignatureInfo(String documentId, Activity activity){
		return FileCache.listFilesWithPrefix(signatureInfoDocPath(documentId,activity), activity.getApplicationContext()).size()>0;
	}
		
	/**
	 * The trailing underscore separates the id from the page number that renderedDocumentPath
	 * appends.
	 */
	private static String renderedDocPrefix(String docId,Activity activity){
		return environmentPrefix(activity) + "offline_docrendered_" + docId + "_";
	}


	private static String localDocumentPath(String docId,Activity activity){
		return environmentPrefix(activity) + "offline_local_doc_" + docId + ".json";
	}
	
	
	/**
	 * Keyed by signer id alone with no separator, for example "pro_offline_sigdataS1.sig".
	 */
	private static String signatureDataPath(String signerId,Activity activity){
		return environmentPrefix(activity) + "offline_sigdata" + signerId + ".sig";
	}


	/**
	 * Public because PendingSignatureList stores this path as the snapshot location of local
	 * documents.
	 */
	public static String snapshotPath(String documentId,Activity activity){
		return environmentPrefix(activity) + "offline_snapthot" + documentId + ".png";
	}
	
	public static void deleteSnapshot(String documentId,Activity activity) throws LocalException{
		FileCache.deleteCacheFile(snapshotPath(documentId,activity), activity.getApplicationContext());
	}
	
	public static String renderedDocumentPath(String docId,int page,Activity activity){
		return environmentPrefix(activity) + "offline_docrendered_" + docId + "_" + Integer.toString(page) + ".png";
	}
	
	public static void saveRenderedDocument(String docId,int page,String page64,Activity activity) throws LocalException{
		FileCache.saveBase64File(renderedDocumentPath(docId,page,activity), page64, activity.getApplicationContext());
	}
	
	
	public static void deleteRenderedDocuments(String docId,Activity activity) throws LocalException{
		FileCache.deleteFilesWithPrefix(renderedDocPrefix(docId,activity), activity.getApplicationContext());
	}
	
	public static void deleteSignatureData(String signerId,Activity activity) throws LocalException{
		FileCache.deleteCacheFile(signatureDataPath(signerId,activity), activity.getApplicationContext());
	}
	
	public static void deleteLocalDocument(String docId,Activity activity) throws LocalException{
		FileCache.deleteCacheFile(localDocumentPath(docId,activity), activity.getApplicationContext());
	}
	
	public static void deleteSignatureInfo(String docId,String signerId,Activity activity) throws LocalException{
		FileCache.deleteCacheFile(signatureInfoPath(docId,signerId,activity), activity.getApplicationContext());
	}
	
	public static void saveSnapshotFile(String id,String snapshot64,Activity activity) throws LocalException{
		FileCache.saveBase64File(snapshotPath(id,activity), snapshot64, activity.getApplicationContext());
	}
	
	public static void saveLocalDocument(String id,String body,Activity activity) throws LocalException{
		FileCache.saveTextFile(localDocumentPath(id,activity),body, activity.getApplicationContext());
	}
	
	public static void saveSignerInfo(String docId, String signerId,SignerDocumentDTO info,Activity activity) throws LocalException{
		FileCache.saveTextFile(signatureInfoPath(docId,signerId,activity),DtoJson.serializeSignerDocument(info), activity.getApplicationContext());
	}
	
	/**
	 * The record must already exist; it is parsed, only SignatureStatus is changed, and the whole
	 * record is written back to the same path.
	 */
	public static void updateSignatureStatus(String docId,String signerId,SignerDocumentDTO.SignatureStatusType status,Activity activity) throws LocalException{
		String path = signatureInfoPath(docId,signerId,activity);
		SignerDocumentDTO info = DtoJson.parseSignerDocument( FileCache.readTextFile(path, activity.getApplicationContext()));
		info.SignatureStatus = status;
		FileCache.saveTextFile(path,DtoJson.serializeSignerDocument(info), activity.getApplicationContext());
	}
	
	/**
	 * Same read-modify-write as updateSignatureStatus, replacing the name, id number and id type
	 * of the nested SignerDTO.
	 */
	public static void updateSignerIdentity(String docId,String signerId,Activity activity,
			String signerName,String id,String idType) throws LocalException{
		String path = signatureInfoPath(docId,signerId,activity);
		SignerDocumentDTO info = DtoJson.parseSignerDocument( FileCache.readTextFile(path, activity.getApplicationContext()));
		info.SignerDTO.SignerName = signerName;
		info.SignerDTO.NumberID = id;
		info.SignerDTO.TypeOfID = idType;
		FileCache.saveTextFile(path,DtoJson.serializeSignerDocument(info), activity.getApplicationContext());
	}


	/**
	 * Matches the signature info files of every document in the current environment.
	 */
	public static String signatureInfoPrefix(Activity activity) {		
		return environmentPrefix(activity) + "offline_siginfo_doc_";
	}
	
	/**
	 * Only "PREPRODUCTION", in any letter case, gives "pre_"; every other value gives "pro_".
	 */
	private static String environmentPrefix(Activity activity){
		String env = PreferencesHelper.getEnvironment(activity);
		if (env.equalsIgnoreCase("PREPRODUCTION"))
			return "pre_";
		return "pro_";
	}
	

}
