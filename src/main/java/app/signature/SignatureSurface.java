/*
 * Operations a signature capture view offers: clearing, emptiness and validity checks, locking,
 * and data or image export.
 */
package app.signature;

import android.graphics.Bitmap;

public interface SignatureSurface {
    void clear();
    boolean isEmpty();
    boolean isValid();
    void setLocked(boolean locked);
    String getSignatureDataString();
    Bitmap getSignatureImage();
}
