/*
 * Wraps file access in the app's private files directory, using Context.getFilesDir and
 * openFileInput/openFileOutput. Methods save, read, list and delete cached files by name or by
 * name prefix, converting between Base64 text and raw bytes where needed. Most failures are
 * rethrown as LocalException carrying the file name and the cause message; clearRenderedFiles,
 * listFilesWithPrefix and getFilesDirPath throw none of their own.
 */
package helpers;

import android.content.Context;
import android.util.Base64;

import app.exception.LocalException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class FileCache
{
	/**
	 * Context.deleteFile returns false for a missing file rather than throwing, so deleting an
	 * absent name is not an error.
	 */
	public static void deleteCacheFile(String fileName, android.content.Context ctx) throws LocalException
	{
		try
		{
			ctx.deleteFile(fileName);
		}
		catch (Exception e)
		{
			throw new LocalException("Error trying to delete cache file: " + fileName + ". Error: " + e.getMessage());
		}		

	}

	public static void saveBase64File(String fileName, String fileContent64, android.content.Context ctx) throws LocalException
	{
		try
		{
			// Decoding happens before the file is opened, so input that is not valid Base64 leaves
			// any existing file untouched.
			byte[] base64EncodedData = Base64.decode(fileContent64, Base64.NO_WRAP);
			
			// Open File
			FileOutputStream fileOutputStream;
			// MODE_PRIVATE replaces any existing file with the same name.
			fileOutputStream = ctx.openFileOutput(fileName, android.content.Context.MODE_PRIVATE);

			fileOutputStream.write(base64EncodedData);
			fileOutputStream.close();
		}
		catch (Exception e)
		{
			throw new LocalException("Error trying to save cache file: " + fileName + ". Error: " + e.getMessage());
		}		
	}
	
	public static void saveTextFile(String fileName, String fileContent, android.content.Context ctx) throws LocalException
	{
		try
		{
			FileOutputStream fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);

			// Writes the text in the platform default charset.
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			osw.write(fileContent);
			osw.close();
			
			fos.close();
		}
		catch (Exception e)
		{
			throw new LocalException("Error trying to save cache file: " + fileName + ". Error: " + e.getMessage());
		}
	}	

	public static String readBase64File(String fileName, android.content.Context ctx) throws LocalException
	{
		try
		{
    	    FileInputStream fileInputStream = ctx.openFileInput(fileName);
    	    // The whole file is read into one buffer sized by available(), then re-encoded as
    	    // unwrapped Base64.
    	    int size = fileInputStream.available();
    	    byte[] fileData = new byte[size];
    	    fileInputStream.read(fileData, 0, size);
    	    fileInputStream.close();
    	    String b64String = Base64.encodeToString(fileData, Base64.NO_WRAP);
			return b64String;
		}
		catch (Exception e)
		{
			throw new LocalException("Error trying to read cached file: " + fileName + ". Error: " + e.getMessage());
		}
	}

	public static String readTextFile(String fileName, android.content.Context ctx) throws LocalException
	{
		try
		{
			FileInputStream fis = ctx.openFileInput(fileName);
			
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader bufferedReader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			
			String line;
			// readLine drops line terminators and the lines are joined with no separator, so a
			// file holding lines "a" and "b" comes back as "ab".
			while ((line = bufferedReader.readLine()) != null)
			{
				sb.append(line);
			}
			
			fis.close();
			String data = sb.toString();
			return data;
		}
		catch (Exception e)
		{
			throw new LocalException("Error trying to read cached file: " + fileName + ". Error: " + e.getMessage());
		}
	}

	/**
	 * Deletes files whose names start with "docrendered"; a failed delete of any single file is
	 * ignored.
	 */
	public static void clearRenderedFiles(android.content.Context ctx)
	{
		File cacheDir = ctx.getFilesDir();			
		File[] files = cacheDir.listFiles();
		
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				String fname = files[i].getName();
				
				if (fname.startsWith("docrendered"))
				{
					files[i].delete();
				}
			}
		}
	}

	public static void deleteFilesWithPrefix(String prefix, android.content.Context contexto) throws LocalException
	{
		// Holds the last name examined so that the error message can report it.
		String fileName = "";
		try
		{
			File cacheDir = contexto.getFilesDir();			
			File[] files = cacheDir.listFiles();
			
			if (files != null)
			{
				for (int i = 0; i < files.length; i++)
				{
					fileName = files[i].getName();
					if (fileName.startsWith(prefix))
					{
						contexto.deleteFile(fileName);
					}
				}
			}
		}
		catch (Exception e)
		{
			throw new LocalException("Error trying to delete cache file: " + fileName + ". Error: " + e.getMessage());
		}		
	}

	public static File writeBase64ToFile(String fileName,
			String base64Data, 
			Context ctx) throws LocalException
	{
		try
		{
			// Writes to the same directory that openFileOutput uses, but returns the File so
			// callers get its path.
			File file = new File(ctx.getFilesDir(), fileName);
			byte[] data = Base64.decode(base64Data, Base64.NO_WRAP);
			FileOutputStream fis = new FileOutputStream(file);
			fis.write(data);
			fis.close();
			return file;
		}
		catch (Exception e)
		{
			throw new LocalException("Error trying to save cache file: " + fileName + ". Error: " + e.getMessage());
		}
	}

	/**
	 * Returns bare file names, not paths, in the order listFiles gives them; a directory that
	 * cannot be listed yields an empty list.
	 */
	public static List<String> listFilesWithPrefix(String prefix, Context contexto)
	{
		List<String> result = new ArrayList<String>();

		File cacheDir = contexto.getFilesDir();			
		File[] files = cacheDir.listFiles();
		
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				String fileName = files[i].getName();
					
				if (fileName.startsWith(prefix))
				{
					result.add(files[i].getName());
				}
			}
		}
		
		return result;
	}

	public static String getFilesDirPath(Context contexto)
	{
		// The trailing slash lets callers append a file name directly.
		String filesDir = contexto.getFilesDir().getAbsolutePath() + "/";
		return filesDir;
	}
}
