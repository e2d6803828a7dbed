/*
 * Checks the signature capture view that SignatureViewFactory builds, laid out at 400x200. draw
 * feeds a synthetic one-pointer stroke through dispatchTouchEvent. The tests then read the bitmap,
 * the point string and the empty flag back through SignatureSurface. Stylus input must ink the
 * image and give one point per event; finger input must leave all three empty.
 */
package validatedid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.signature.SignatureSurface;
import app.signature.SignatureViewFactory;
import app.signature.render.InkSignatureView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureCaptureTest {

    /** Draws a horizontal line from (50, 100) to (350, 100) with the given tool. */
    static void draw(View view, int toolType) {
        // All events share this down time and event i comes 20 ms later at x = 50 + 50i, so DOWN
        // is at 50, five MOVEs at 100 to 300, and UP at 350.
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        properties[0].id = 0;
        properties[0].toolType = toolType;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
            coords[0].x = 50 + 50 * i;
            coords[0].y = 100;
            coords[0].pressure = 0.8f;
            coords[0].size = 0.2f;
            // One pointer, no meta or button state, precisions 1 and 1; the tool type comes from
            // the shared PointerProperties.
            MotionEvent event = MotionEvent.obtain(down, down + 20 * i, actions[i], 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    static View laidOutSignatureView() {
        View view = SignatureViewFactory.create(RuntimeEnvironment.getApplication());
        // Exact 400x200 measure and layout give the view real bounds, so every stroke point up to
        // (350, 100) falls inside it.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 200);
        return view;
    }

    @Test
    public void stylusStrokesReachTheImageAndThePointData() {
        View view = laidOutSignatureView();
        assertTrue("the app's capture mode makes the ink view", view instanceof InkSignatureView);
        draw(view, MotionEvent.TOOL_TYPE_STYLUS);

        SignatureSurface surface = (SignatureSurface) view;
        assertFalse(surface.isEmpty());
        Bitmap image = surface.getSignatureImage();
        int inked = 0;
        // Samples 28 places from x 60 to 330 on the stroke's row; more than 20 must have nonzero
        // alpha, the top byte taken by >>> 24.
        for (int x = 60; x < 340; x += 10) {
            if (Math.abs(image.getPixel(x, 100) >>> 24) > 0) {
                inked++;
            }
        }
        assertTrue("ink along the stroke, found at " + inked + " of 28 places", inked > 20);
        // A point well above the line must stay fully transparent.
        assertEquals(0, image.getPixel(200, 20) >>> 24);

        String[] points = surface.getSignatureDataString().split(";");
        // Seven events give seven points. The fields are separated by ':', x and y are written
        // with a comma and two decimals, and each point ends in T.
        assertEquals(7, points.length);
        assertTrue(points[0], points[0].matches("\\d+:50,00:100,00:[0-9,]+:T"));
        assertTrue(points[6], points[6].matches("[\\d.]+:350,00:100,00:[0-9,]+:T"));

        // clear must reset both the empty flag and the image.
        surface.clear();
        assertTrue(surface.isEmpty());
        assertEquals(0, surface.getSignatureImage().getPixel(200, 100) >>> 24);
    }

    @Test
    public void fingerInputIsRefusedOnOtherModels() {
        View view = laidOutSignatureView();
        // The same stroke drawn with a finger is ignored by this view: no points, an empty data
        // string and no ink.
        draw(view, MotionEvent.TOOL_TYPE_FINGER);
        SignatureSurface surface = (SignatureSurface) view;
        assertTrue(surface.isEmpty());
        assertEquals("", surface.getSignatureDataString());
        assertEquals(0, surface.getSignatureImage().getPixel(200, 100) >>> 24);
    }
}
