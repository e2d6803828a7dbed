/*
 * Turns strings and bitmaps into Base64 text: strings are gzip-compressed first, bitmaps are
 * encoded as PNG, and both are encoded without line breaks.
 */
package app.core;

import android.graphics.Bitmap;
import android.util.Base64;

import app.exception.LocalException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class CompressionCodec {
	
    public static byte[] gzipCompress(String data) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(data.length());
        GZIPOutputStream gos = new GZIPOutputStream(os);
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        gos.write(data.getBytes());
        // Closing the gzip stream writes its trailer, so reading os before this would give
        // incomplete data.
        gos.close();
        byte[] compressed = os.toByteArray();
        os.close();
        return compressed;
    }
	
	public static String encodeGzipBase64(String data) throws LocalException {
		try {
			byte[] input = gzipCompress(data);
			return Base64.encodeToString(input, Base64.NO_WRAP);
		} catch (IOException e) {
			throw new LocalException(e.getMessage());
		}
	}
	
	public static String encodeBitmapBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] byteArray = baos.toByteArray();
		return Base64.encodeToString(byteArray, Base64.NO_WRAP);
	}
}
