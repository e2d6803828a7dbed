/*
 * Stands in for a drawn signature with fixed answers: it never reports empty, always reports
 * valid, and ignores clear and locking. It decodes the demo_signature image again on every
 * getSignatureImage call, including the call made to build the trace.
 */
package app.signature.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.signature.SignatureSurface;
import validatedid.android.vidsignerdroid.R;

/**
 * Signature source of the demo capture mode: the demo_signature image and a straight trace across
 * it, in the time:x:y:pressure:state; format.
 */
public class DemoSignatureSource implements SignatureSurface {
    private final Context context;

    public DemoSignatureSource(Context context) {
        this.context = context;
    }

    @Override
    public void clear() {
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void setLocked(boolean locked) {
    }

    @Override
    public String getSignatureDataString() {
        Bitmap image = getSignatureImage();
        String data = "";
        for (int i = 0; i <= 10; i++) {
            // For a 305-pixel-wide image at i = 3: time 30, and x = 305*3/10 = 91 by integer
            // division, written 91,00 with a comma decimal. y is half the height and pressure is
            // always 0,500.
            data += (i * 10) + ":" + (image.getWidth() * i / 10) + ",00:" + (image.getHeight() / 2) + ",00:0,500:T;";
        }
        return data;
    }

    @Override
    public Bitmap getSignatureImage() {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.demo_signature);
    }
}
