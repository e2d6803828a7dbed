package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

import app.exception.LocalException;
import app.net.Tls12SocketFactory;

public class BitmapUtils
{
	/**
	 * Get the sample size needed to scale an image down to the required width
	 * 
	 * @param outWidth
	 * @param outHeight
	 * @param requiredWidth
	 * @return sample size, 1 if the image is not wider than required
	 */
    public static int calculateInSampleSize(int outWidth, int outHeight, int requiredWidth)
	{
        // Only width is used and outHeight is ignored. For example, outWidth 3000 and
        // requiredWidth 800 give 3.75, which rounds to 4. The decoder rounds inSampleSize down to
        // a power of two, so 3 decodes as 2.
        int inSampleSize = 1;

        if (outWidth > requiredWidth)
        {
            inSampleSize = Math.round((float)outWidth / (float)requiredWidth);
        }
        return inSampleSize;
    }
    
    /**
     * Method to create a sampled bitmap from a file path
     * 
     * @param photo
     * @param requiredWidth
     * @return Bitmap
     * @throws LocalException
     */
    public static Bitmap decodeSampledBitmap(String photo, int requiredWidth) throws LocalException
	{
    	try
    	{
	    	BitmapFactory.Options options = getBitmapOptions(photo, requiredWidth);
	    	
	    	return BitmapFactory.decodeFile(photo, options);
    	}
    	catch(Exception ex)
    	{
    		// Any failure is rethrown as LocalException carrying only the message. An undecodable
    		// file makes decodeFile return null rather than throw.
    		throw new LocalException(ex.getMessage());
    	}
    }
    
    public static BitmapFactory.Options getBitmapOptions(String photo, int requiredWidth)
    {
    	// Decode bitmap bounds only
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills outWidth and outHeight without allocating pixels and returns no
        // bitmap. If the bounds can't be read, outWidth is -1 and the sample size stays 1.
        options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo, options);

		// Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, requiredWidth);
        
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        
        // inJustDecodeBounds is cleared so the returned options decode real pixels. Left true, the
        // caller's decode would again return null.
        return options; 
    }
    
    /**
     * Method to create bitmap from byte array
     * 
     * @param imgBytes 
     * @param requiredWidth 
     * @return Bitmap
     */
    public static Bitmap decodeSampledBitmap(byte[] imgBytes, int requiredWidth) throws LocalException
    {
    	try
    	{
    		BitmapFactory.Options options = getBitmapOptions(imgBytes, requiredWidth);
	        
	        // A null imgBytes throws inside getBitmapOptions and is rethrown as LocalException.
	        return BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, options);
    	}
    	catch(Exception ex)
    	{
    		throw new LocalException(ex.getMessage());
    	}
    }
    
    /**
     * Method to get decoding options for a byte array image
     * 
     * @param imgBytes 
     * @param requiredWidth
     * @return decoding options with inSampleSize set
     */
    public static BitmapFactory.Options getBitmapOptions(byte[] imgBytes, int requiredWidth)
    {
    	// Decode bitmap bounds only
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, requiredWidth);
        
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        
        return options;
    }
    
    /**
     * Method to return a bitmap from Url
     * 
     * @param api_path Path to api call
     * @return Bitmap info, null if the response code is not 200
     * @throws Exception
     */
	public static Bitmap downloadBitmap(String api_path) throws IOException,
			KeyManagementException, NoSuchAlgorithmException
	{
		Bitmap bmp = null;
		HttpsURLConnection conn = null;
		URL url = new URL(api_path);

		// Connect through TLS
		HttpsURLConnection.setDefaultSSLSocketFactory(new Tls12SocketFactory());

		// The cast requires an https URL; an http URL throws ClassCastException here.
		conn = (HttpsURLConnection) url.openConnection();

		// Set connection options
		conn.setDoInput(true);
		conn.connect();
		// Any status other than 200 returns null. decodeStream also returns null when the body is
		// not an image.
		if (conn.getResponseCode() == 200)
		{
			InputStream is = conn.getInputStream();
			bmp = BitmapFactory.decodeStream(is);
			is.close();
		}
		return bmp;
	}
}
