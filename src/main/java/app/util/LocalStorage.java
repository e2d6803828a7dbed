/*
 * Reads and writes files under the documents directory that AppState reports, joining that
 * directory to file names with no added separator. It creates the directory on mounted external
 * storage, reads raw bytes, turns PDFs into Base64 text, and loads or removes the local enrollment
 * JSON file. Failures surface as Exception or ServiceException, except in directory creation,
 * which ignores them.
 */
package app.util;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import app.core.AppState;
import app.exception.ErrorInfo;
import app.exception.ServiceException;
import app.net.DtoJson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import validatedid.android.DTOs.ViDSignerLocalEnrollDTO;
import validatedid.android.vidsignerdroid.R;

public class LocalStorage
{
	public static void ensureStorageDir()
	{
	    // Any failure here is ignored, so callers cannot tell whether the directory exists.
	    try
	    {
	        String state = Environment.getExternalStorageState();

	        if (Environment.MEDIA_MOUNTED.equals(state))
	        {
	        	// We can read and write the media
	            File dir = new File(AppState.getDocumentsDirectory());
	            if (!dir.exists())
	            {
	            	dir.mkdirs();
	            }
	        }
	    }
	    catch (Exception ex)
	    {
	    }
	}

	private static boolean isPdfFile(String fname)
	{
		String extension = fname.toLowerCase().substring(fname.length() - 3);
		if (extension.equals("pdf"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns null, not an empty array, when the file does not exist; any read error becomes an
	 * Exception that names the full path.
	 */
	public static byte[] readFileBytes(String fname) throws Exception
	{
		byte[] result = null;

		try
		{
			File file = new File(AppState.getDocumentsDirectory() + fname);
			if (file.exists())
			{
				FileInputStream fis = new FileInputStream(file);
				// The buffer size comes from available() on the freshly opened stream.
				int sz = fis.available();
				result = new byte[sz];
				fis.read(result);
				fis.close();
			}
		}
		catch (Exception ex)
		{
			throw new Exception("Error to read file: " + AppState.getDocumentsDirectory() + fname);
		}
		
		return result;
	}

	/**
	 * Returns null when no enrollment file exists; read or parse failures become a
	 * ServiceException with code -1 and a localized prefix.
	 */
	public static ViDSignerLocalEnrollDTO loadEnrollDto(Context thisContext) throws ServiceException
	{
		ViDSignerLocalEnrollDTO enroll = null;

		File file = new File(AppState.getDocumentsDirectory() + "vidsigner_enroll.txt");
		
		if (file.exists())
		{
			try
			{
				FileInputStream fis = new FileInputStream(file);
				int sz = fis.available();
				byte[] txtBuffer = new byte[sz];
				fis.read(txtBuffer);
				fis.close();
				
				String contents = new String(txtBuffer, "UTF-8");
				enroll = DtoJson.parseLocalEnroll(contents);
			}
			catch (Exception ex)
			{
				throw new ServiceException(new ErrorInfo(-1, 
						thisContext.getResources().getString(R.string.localEnrollErrorToReadFile) + ex.getMessage()));
			}
		}
		
		return enroll;
	}

	public static String readPdfAsBase64(String fname) throws Exception
	{
		if (fname == null || fname.equals(""))
		{
			throw new Exception("FileName is null or empty");
		}
		
		// Names without a pdf ending get ".pdf" appended, so "contract" becomes "contract.pdf";
		// "contract.PDF" stays as it is because the check lowercases the name first.
		if (!isPdfFile(fname))
		{
			fname = fname + ".pdf";
		}
		
		byte[] dataBytes = readFileBytes(fname);
		
		// A null buffer here means readFileBytes found no file.
		if (dataBytes == null)
		{
			throw new Exception("The file: " + AppState.getDocumentsDirectory() + fname + " is null or empty");
		}
		
		String base64 = Base64.encodeToString(dataBytes, Base64.NO_WRAP);
		return base64;
	}

	public static void deleteEnrollFile(Context ctx) throws IOException
	{
	// Deletes the physical enroll file 	
		File file = new File(AppState.getDocumentsDirectory() + "vidsigner_enroll.txt");
		// Falls back to deleting by canonical path; if the file is still there, it then tries
		// Context.deleteFile with the bare name.
		if (!file.delete())
		{
			file.getCanonicalFile().delete();
			if(file.exists())
			{
				ctx.getApplicationContext().deleteFile(file.getName());
			}
		}
	}
}
