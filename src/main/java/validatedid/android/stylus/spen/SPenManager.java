/*
 * Collects a handwritten signature from a pen canvas as timed points. The constructor registers
 * touch, hover and detachment listeners on the canvas. The touch and hover listeners call
 * addPoint, which records points only after the pen has touched and while the surface is not
 * locked. getSignatureDataString serializes the recorded points, getSignatureImage returns the
 * canvas bitmap, and clear starts over.
 */
package validatedid.android.stylus.spen;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import app.signature.SignatureEntry;
import app.signature.SignatureSurface;
import app.fill.StrokeInfo;

import com.samsung.spensdk.SCanvasView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SPenManager implements SignatureSurface{

    private SCanvasView canvasView;
    private SPenTouchCustomListener touchListener;

    private StrokeInfo strokeSettings;

    /**
     * penStarted is set by the first pen point and also decides isEmpty; locked stops recording.
     */
    private boolean penStarted = false, locked = false;
    private long firstPenTime;
    private List<SignatureEntry> strokes;

    public SPenManager(View canvas) {

        canvasView = (SCanvasView) canvas;
        strokes = new ArrayList<SignatureEntry>();
        initSpen();
    }

    private void initSpen() {
        touchListener = new SPenTouchCustomListener(this);
        SPenHoverCustomListener hoverListener = new SPenHoverCustomListener(this);
        SPenDetachmentCustomListener detachmentListener = new SPenDetachmentCustomListener();
        canvasView.setSPenTouchListener(touchListener);
        canvasView.setSPenHoverListener(hoverListener);
        canvasView.setSPenDetachmentListener(detachmentListener);

        // Style 0, blue, width 3; the touch listener reapplies these on every pen event.
        strokeSettings = new StrokeInfo();
        strokeSettings.setStrokeStyle(0);
        strokeSettings.setColor(Color.BLUE);
        strokeSettings.setWidth(3.0f);
    }

    public void addPoint(float x, float y, float pressure, int action, long timeStamp, String penMode){

        // Remember the time of the first pen point
        if(penMode == "pen" && !penStarted) {
            firstPenTime = timeStamp;
            penStarted = true;
        }

        if (penStarted && !locked){

            SignatureEntry entry = new SignatureEntry();

            // Locale.GERMAN uses a comma as the decimal separator and a period for grouping. For
            // example, x 12.5 becomes "12,50" and a time offset of 1500 becomes "1.500". The colon
            // and semicolon separators in getSignatureDataString keep these apart.
            entry.posX = String.format(Locale.GERMAN, "%.2f", x);
            entry.posY = String.format(Locale.GERMAN, "%.2f", y);
            entry.pressure = String.format(Locale.GERMAN, "%.3f", pressure);

            // T marks pen contact, U marks hover.
            if(penMode == "pen") {
                entry.toolType = "T";
            }
            else {
                entry.toolType = "U";
            }

            entry.timestamp = String.format(Locale.GERMAN, "%,d", timeStamp - firstPenTime);

            // Add the point
            strokes.add(entry);
        }
    }

    @Override
    public void clear() {
        strokes.clear();
        // Resetting penStarted makes isEmpty true again and lets the next pen point set a new
        // start time.
        penStarted = false;
        canvasView.clearAll(false);
    }

    @Override
    public boolean isEmpty() {
        return !penStarted;
    }

    public void applyStrokeSettings() {
        canvasView.setSettingViewStrokeInfo(strokeSettings);
    }

    public void showPenFirstMessage() {
        Toast.makeText(canvasView.getContext(), "Firma usando el lapiz de la tableta" , Toast.LENGTH_LONG).show();
    }

    /**
     * Joins the points in recording order as timestamp:x:y:pressure:tool, each ending in a
     * semicolon, for example "1.500:12,50:3,00:0,500:T;". No points gives an empty string.
     */
    @Override
    public String getSignatureDataString() {

        String sign_data = "";
        int nPoints = strokes.size();

        for(int x = 0; x < nPoints; x++){
            SignatureEntry point = strokes.get(x);
            sign_data += point.timestamp + ":" + point.posX + ":" + point.posY + ":" + point.pressure + ":" + point.toolType + ";";
        }
        return sign_data;
    }

    @Override
    public Bitmap getSignatureImage() {
        return canvasView.getCanvasBitmap(true);
    }

    @Override
    public void setLocked(boolean isLocked) {
        this.touchListener.drawPoints(!isLocked);
        this.locked = isLocked;
    }

    @Override
    public boolean isValid() {
        return true;
    }

}
