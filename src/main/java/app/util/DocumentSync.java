/*
 * Keeps the cached document snapshot images in app storage in step with the server's pending list.
 * syncSnapshots builds the list of server ids and reads the local ids back out of the file names.
 * It then uses the two list differences to download missing snapshots through ServerApi and to
 * delete stale ones through FileCache. Every snapshot file is named "snapthot" + id + ".png", and
 * getSnapshotIds reverses that pattern.
 */
package app.util;

import android.app.Activity;

import app.exception.LocalException;
import app.exception.ServiceException;
import app.net.ServerApi;
import helpers.FileCache;

import java.util.ArrayList;
import java.util.List;

import validatedid.android.DTOs.DocSnapshotDTO;
import validatedid.android.DTOs.PendingDocSignaturesDTO;

public class DocumentSync
{
	/**
	 * Returns the items of left that are absent from right, keeping left's order and any
	 * duplicates.
	 */
	public static List<String> subtract(List<String> left, List<String> right)
	{
		List<String> result = new ArrayList<String>();

		for (String item : left)
		{
			if (!right.contains(item))
			{
				result.add(item);
			}
		}
		
		return result;
	}

	public static void syncSnapshots(List<PendingDocSignaturesDTO> pendingDocuments, Activity activity) throws ServiceException
	{
		if (PreferencesHelper.isShowSnapshots(activity))
		{
	// Servidor			
			List<String> docIdsServer = new ArrayList<String>();
			for (PendingDocSignaturesDTO doc : pendingDocuments)
			{
				docIdsServer.add(doc.aDocGUI);
			}
	// Local
			List<String> snapthotIdsLocal = getSnapshotIds(activity.getApplicationContext());

			// Example: server [A, B] and local [B, C] give snapshotsToCreate [A] and
			// snapshotsToDelete [C].
			List<String> snapshotsToCreate = subtract(docIdsServer, snapthotIdsLocal);
	// Borrar
			List<String> snapshotsToDelete = getAddedIds(docIdsServer, snapthotIdsLocal);
	
			// Downloads run before deletes, so a failing download throws before any stale file is
			// removed.
			downloadSnapshots(snapshotsToCreate, activity);
			
			deleteSnapshots(snapshotsToDelete, activity.getApplicationContext());
		}
	}

	public static List<String> getSnapshotIds(android.content.Context thisContext)
	{
		List<String> snapshotFiles = FileCache.listFilesWithPrefix("snapthot", thisContext);
		List<String> result = new ArrayList<String>();
		
		for (String file : snapshotFiles)
		{
			// Strips the 8-character prefix and the 4-character extension, so "snapthotABC.png"
			// yields "ABC".
			result.add(file.substring(8, file.length() - 4));
		}
		
		return result;
	}

	private static void deleteSnapshots(List<String> ids, android.content.Context ctx) throws LocalException
	{
		for (String id : ids)
		{
			FileCache.deleteCacheFile("snapthot" + id + ".png", ctx);
		}
	}

	/**
	 * Returns the items of originallist that are missing from newList; the argument roles are the
	 * reverse of subtract.
	 */
	public static List<String> getAddedIds(List<String> newList, List<String> originallist)
	{
		List<String> result = new ArrayList<String>();

		for (String item : originallist)
		{
			if (!newList.contains(item))
			{
				result.add(item);
			}
		}
		
		return result;
	}

	private static void downloadSnapshots(List<String> ids, Activity ctx) throws ServiceException
	{
		ServerApi server = new ServerApi(ctx);
		
		for (String id : ids)
		{
			DocSnapshotDTO snapshot = server.getDocumentSnapshot(id);
			FileCache.saveBase64File("snapthot" + id + ".png", snapshot.DocSnapshot, ctx);
		}
	}

}
