/*
 * Two same-sized bitmaps, each with its own canvas. drawDot paints only the stroke layer and marks
 * it pending; commit composites that layer onto the signature bitmap and empties it; draw shows
 * the committed bitmap with any pending layer over it. drawColor paints both layers and drops the
 * pending mark.
 */
package app.signature.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

/**
 * Off-screen buffer of the signature. Dots of the stroke in progress go to their own layer, and
 * commit merges that layer into the signature bitmap.
 */
public class StrokeBuffer implements DotRenderer {
    private final Bitmap bitmap;
    private final Canvas bitmapCanvas;
    private final Bitmap stroke;
    private final Canvas strokeCanvas;
    /**
     * True from the first drawDot after a commit or drawColor; while false, commit does nothing
     * and draw skips the stroke layer.
     */
    private boolean pending = false;

    public StrokeBuffer(int width, int height, Bitmap.Config config) {
        bitmap = Bitmap.createBitmap(width, height, config);
        bitmapCanvas = new Canvas(bitmap);
        stroke = Bitmap.createBitmap(width, height, config);
        strokeCanvas = new Canvas(stroke);
    }

    @Override
    public void drawDot(float x, float y, float radius, Paint paint) {
        strokeCanvas.drawCircle(x, y, radius, paint);
        pending = true;
    }

    public void commit() {
        if (pending) {
            // A null paint draws with default source-over blending, so the stroke's transparent
            // pixels leave the committed signature unchanged.
            bitmapCanvas.drawBitmap(stroke, 0, 0, null);
            // Emptying the layer keeps already merged dots from being merged again on the next
            // commit.
            stroke.eraseColor(Color.TRANSPARENT);
            pending = false;
        }
    }

    /**
     * The committed signature.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Paints the committed signature and the stroke in progress; with pendingOnly, just the stroke.
     */
    public void draw(Canvas canvas, float left, float top, Paint paint, boolean pendingOnly) {
        if (!pendingOnly) {
            canvas.drawBitmap(bitmap, left, top, paint);
        }
        if (pending) {
            canvas.drawBitmap(stroke, left, top, paint);
        }
    }

    public void drawColor(int color, PorterDuff.Mode mode) {
        bitmapCanvas.drawColor(color, mode);
        strokeCanvas.drawColor(color, mode);
        pending = false;
    }
}
