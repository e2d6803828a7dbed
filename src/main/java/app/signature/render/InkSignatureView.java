/*
 * Captures handwritten signatures both as a rendered ink image and as a text log of timed samples.
 * Each accepted touch event is handled twice: addPoints turns MotionPoint batches into
 * SignatureEntry records, and each pointer sample becomes a TimedPoint passed to StrokeController.
 * Its PointFilter smooths the point and calls back onPoint, where Brush stamps pressure-scaled
 * dots into the off-screen strokeBuffer. onDraw only copies that buffer to the screen. The buffer
 * exists only after the first onSizeChanged, so drawing, clearing and image export depend on
 * layout. startTime, lastTime, started and locked are shared between recording and isValid.
 */
package app.signature.render;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import helpers.DeviceModelChecker;
import app.signature.SignatureEntry;
import app.signature.SignatureSurface;
import app.signature.input.MotionPoint;
import app.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InkSignatureView extends View implements SignatureSurface {
    private StrokeController strokeController;
    private StrokeBuffer strokeBuffer;
    private Context context;

    /**
     * Exponent applied to pressure before mapping it to width, so light pressure stays thin:
     * pressure 0.5 gives fraction 0.25, and with radii 0.5 to 2.0 that is radius 0.875.
     */
    private float pressureExponent = 2.0f;
    private Region dirtyRegion = new Region();

    /**
     * True until the first accepted touch event and again after clear; isEmpty reports it.
     */
    private boolean empty;
    /**
     * When true, addPoints records nothing, but touches still draw ink.
     */
    private boolean locked = false;
    /**
     * Set by the first pen batch in addPoints; hover samples that arrive before it are not
     * recorded.
     */
    private boolean started = false;
    /**
     * Base time in milliseconds for recorded timestamps and for isValid. addPoints sets it from
     * the first pen sample, and onTouchEvent then overwrites it with the first accepted event's
     * time, after that event's points are recorded.
     */
    private long startTime;
    /**
     * Recorded samples in arrival order; clear replaces the list with a new one.
     */
    private List<SignatureEntry> points;
    /**
     * Dot radii, half the widths given to setPenWidth, bounding the pressure-to-width mapping.
     */
    private float minWidth;
    private float maxWidth;
    /**
     * Event time of the newest recorded sample, compared with startTime in isValid.
     */
    private long lastTime;
    /**
     * Longest allowed signature span in milliseconds, 55 seconds.
     */
    private long timeout = 55000;

    /**
     * Reusable point that is refilled for each sample; PointFilter.add copies it, so overwriting
     * it right after the call is harmless.
     */
    TimedPoint currentPoint = new TimedPoint();

    /**
     * init must run before setPenColor, because setPenColor needs the StrokeController that init
     * creates. The default widths 1 to 4 become radii 0.5 to 2.0, and the ink is blue.
     */
    public InkSignatureView(Context ctxt) {
        super(ctxt);
        this.context = ctxt;
        init();
        setPenWidth(1.0f, 4.0f);
        setPenColor(Color.BLUE);
        points = new ArrayList<SignatureEntry>();
    }

    /**
     * API 14 or later, where MotionEvent reports tool types directly.
     */
    static final boolean isIcsOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    @SuppressLint("NewApi")
    private void init() {
        empty = true;
        strokeController = new StrokeController();
        setFocusable(true);
        // Hardware layers exist only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    public String getSignatureDataString() {
        // Each entry becomes timestamp:x:y:pressure:tool; and the entries are concatenated. A pen
        // sample at 1500 ms with x 123.456, y 40 and pressure 0.5 gives
        // "1.500:123,46:40,00:0,500:T;". An empty log yields an empty string.
        String data = "";
        for (int i = 0; i < points.size(); i++) {
            SignatureEntry entry = points.get(i);
            data += entry.timestamp + ":" + entry.posX + ":" + entry.posY + ":" + entry.pressure + ":" + entry.toolType + ";";
        }

        return data;
    }

    @Override
    public Bitmap getSignatureImage() {
        // Commits pending drawing first so the bitmap holds every stroke. The view must have been
        // laid out, because the buffer is created in onSizeChanged.
        this.flush();
        return this.strokeBuffer.getBitmap();
    }

    @Override
    public void invalidate(Rect dirty) {
        super.invalidate(dirty);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // strokeBuffer stays null until the first onSizeChanged, so nothing is drawn before layout.
        if (this.strokeBuffer != null) {
            if (!this.dirtyRegion.isEmpty()) {
                this.dirtyRegion.setEmpty();
            }
            this.strokeBuffer.draw(canvas, 0.0f, 0.0f, null, false);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onHoverEvent(MotionEvent event) {
        // Hover samples are logged with tool type U, but only after a pen batch has started
        // recording and while the view is unlocked; they draw nothing.
        MotionPoint[] motionPoints = MotionPoint.fromEvent(event);
        addPoints(motionPoints, "hover");
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The buffer is created once, at the first size; later size changes keep the original
        // buffer and its ink.
        if (this.strokeBuffer != null) {
            return;
        }
        this.strokeBuffer = new StrokeBuffer(w, h, Bitmap.Config.ARGB_8888);
        if (this.strokeBuffer == null) {
            throw new RuntimeException("onSizeChanged: Unable to allocate main buffer (" + w + "x" + h + ")");
        }
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int historySize = event.getHistorySize();
        int pointerCount = event.getPointerCount();
        long eventTime = event.getEventTime();

        // Only the tool type of pointer 0 decides. Stylus input is always accepted, and finger
        // input only under the device-model or environment-and-preference condition. Other events
        // are ignored but still consumed.
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS || (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER && (DeviceModelChecker.isKnownModel() || PreferencesHelper.getEnvironment(context) == "PREPRODUCTION" && PreferencesHelper.isSignWithoutPen(context)))) {
            MotionPoint[] motionPoints = MotionPoint.fromEvent(event);
            // A finger lift is logged as hover (U) rather than pen (T).
            if (action == MotionEvent.ACTION_UP && event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                addPoints(motionPoints, "hover");
            } else {
                addPoints(motionPoints, "pen");
            }

            // starttime
            if (empty) {
                // This runs after addPoints, so the first accepted event's own time replaces the
                // start taken from its oldest sample.
                startTime = eventTime;
            }
            empty = false;
            if (action == MotionEvent.ACTION_DOWN) {
                // Commits the previous stroke's drawing before a new one starts.
                flush();
            }
            if (action == MotionEvent.ACTION_DOWN ||
                    action == MotionEvent.ACTION_POINTER_DOWN ||
                    action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_POINTER_UP) {
                // Takes a single sample for the pointer that went down or up. The pressure slot
                // carries pressure plus contact size, so width can exceed maxWidth: 1.0 plus 0.1
                // squares to 1.21, giving radius 2.315.
                int pointerIndex = event.getActionIndex();
                currentPoint.set(event.getX(pointerIndex),
                        event.getY(pointerIndex),
                        event.getSize(pointerIndex),
                        event.getPressure(pointerIndex) + event.getSize(pointerIndex),
                        eventTime,
                        detectToolType(event, pointerIndex));
                strokeController.addPoint(currentPoint);
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                    // Drains the filter and resets the brush so that the next stroke does not join
                    // this one.
                    strokeController.end(eventTime);
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                // Historical samples are fed oldest first, then the current ones; every pointer
                // goes through the same controller.
                for (int i = 0; i < historySize; i++) {
                    for (int pointerIndex = 0; pointerIndex < pointerCount; pointerIndex++) {
                        currentPoint.set(event.getHistoricalX(pointerIndex, i),
                                event.getHistoricalY(pointerIndex, i),
                                event.getHistoricalSize(pointerIndex, i),
                                event.getHistoricalPressure(pointerIndex, i) + event.getHistoricalSize(pointerIndex, i),
                                event.getHistoricalEventTime(i),
                                detectToolType(event, pointerIndex));
                        strokeController.addPoint(currentPoint);
                    }
                }
                for (int pointerIndex = 0; pointerIndex < pointerCount; pointerIndex++) {
                    currentPoint.set(event.getX(pointerIndex),
                            event.getY(pointerIndex),
                            event.getSize(pointerIndex),
                            event.getPressure(pointerIndex) + event.getSize(pointerIndex),
                            eventTime,
                            detectToolType(event, pointerIndex));
                    strokeController.addPoint(currentPoint);
                }
            }
            // ACTION_UP has already ended the stroke above, so these further calls find the filter
            // empty and only reset the brush again; CANCEL ends the stroke here.
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                for (int i = 0; i < pointerCount; i++) {
                    strokeController.end(eventTime);
                }
            }
        }
        return true;
    }

    public void setPenColor(int penColor) {
        this.strokeController.setColor(penColor);
    }

    @Override
    public void clear() {
        // Before layout there is no buffer to wipe, but the log and flags are still reset.
        if (this.strokeBuffer != null) {
            flush();
            // SRC mode replaces every pixel with transparent instead of blending over the ink.
            this.strokeBuffer.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
            invalidate();
        }
        points = new ArrayList<SignatureEntry>();
        empty = true;
        started = false;
    }

    @Override
    public boolean isEmpty() {
        return empty;
    }

    public void flush() {
        if (this.strokeBuffer != null) {
            this.strokeBuffer.commit();
        }
    }

    public void setPenWidth(float min, float max) {
        // Stored as halves because the brush uses width as a dot radius.
        minWidth = min * 0.5f;
        maxWidth = max * 0.5f;
    }

    @SuppressLint("NewApi")
    final static int detectToolType(MotionEvent event, int pointerIndex) {
        // Older versions guess: on hardware named flyer, a contact size of 0.1 or less counts as
        // stylus, and everything else counts as finger.
        if (isIcsOrLater()) {
            return event.getToolType(pointerIndex);
        }
        if ("flyer".equals(Build.HARDWARE) && event.getSize(pointerIndex) <= 0.1f) {
            return MotionEvent.TOOL_TYPE_STYLUS;
        }
        return MotionEvent.TOOL_TYPE_FINGER;
    }

    public void addPoints(MotionPoint[] motionPoints, String type) {
        // The first pen batch opens recording and fixes startTime at its first sample; arrays from
        // fromEvent always have that element.
        if (!started && type == "pen") {
            startTime = motionPoints[0].eventTime;
            started = true;
        }

        if (started && !locked) {
            for (int i = 0; i < motionPoints.length; i++) {
                SignatureEntry se = new SignatureEntry();
                // The German locale uses a decimal comma and dot grouping, so x 123.456 becomes
                // "123,46" and a 1500 ms offset becomes "1.500".
                se.posX = String.format(Locale.GERMAN, "%.2f", motionPoints[i].x);
                se.posY = String.format(Locale.GERMAN, "%.2f", motionPoints[i].y);
                se.pressure = String.format(Locale.GERMAN, "%.3f", motionPoints[i].pressure);
                if (type == "pen") {
                    se.toolType = "T";
                } else {
                    se.toolType = "U";
                }
                se.timestamp = String.format(Locale.GERMAN, "%,d", motionPoints[i].eventTime - startTime);
                points.add(se);
                // Tracks the newest recorded time for isValid.
                lastTime = motionPoints[i].eventTime;
            }
        }
    }

    private void invalidateRect(RectF dirty) {
        // Rounds outward so that partly covered pixels are included, then pads 4 px on each side.
        dirty.roundOut(this.dirtyRect);
        this.dirtyRect.inset(-4, -4);
        invalidate();
    }

    /**
     * Scratch rect reused by invalidateRect, so no rect is allocated per point.
     */
    final Rect dirtyRect = new Rect();

    /**
     * Draws a smooth line of varying width by stamping overlapping dots from the previous position
     * to each new one, interpolating the radius.
     */
    private class Brush {
        private float distanceTravelled = 0.0f;
        private float[] lastPoint = new float[2];
        /**
         * Negative means there is no previous point, so the next segment is drawn as a single dot.
         */
        private float lastWidth = -1.0f;
        private float lastX = 0.0f;
        private float lastY = 0.0f;
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rectF = new RectF();

        /**
         * Paint alpha used for ink; 255 is opaque.
         */
        int alpha = 255;

        public Brush() {
        }

        public void setColor(int color) {
            // Transparent means eraser: DST_OUT removes existing ink where dots land. Any other
            // color draws black paint tinted through an SRC_ATOP filter, giving the requested
            // color at the brush alpha.
            if (color == Color.TRANSPARENT) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                paint.setColor(Color.BLACK);
            } else {
                paint.setXfermode(null);
                paint.setColor(Color.BLACK);
                paint.setAlpha(alpha);
                paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            }
        }

        public void reset() {
            this.lastPoint[1] = 0.0f;
            this.lastPoint[0] = 0.0f;
            this.lastX = 0.0f;
            this.lastY = 0.0f;
            // Restoring the negative sentinel makes the next point start a new stroke.
            this.lastWidth = -1.0f;
        }

        final float distance(float posX1, float posY1, float posX2, float posY2) {
            float dx = posX2 - posX1;
            float dy = posY2 - posY1;
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        final void drawDot(DotRenderer dotRenderer, float x, float y, float width, RectF dirty) {
            dotRenderer.drawDot(x, y, width, this.paint);
            // The dirty bounds grow by the dot's bounding square, one radius on each side.
            dirty.union(x - width, y - width, x + width, y + width);
        }

        public RectF drawSegment(DotRenderer dotRenderer, float x1, float y1, float width) {
            // Returns the shared rectF, which the next call overwrites, so callers must use it at
            // once.
            RectF dirty = this.rectF;
            dirty.setEmpty();
            if (this.lastWidth < 0.0f) {
                drawDot(dotRenderer, x1, y1, width, dirty);
            } else {
                this.distanceTravelled = distance(this.lastX, this.lastY, x1, y1);
                float t = 0.0f;
                // Places dots at each step from t 0 up to the distance, inclusive. From (0,0) at
                // radius 1 to (3,4) at radius 2, the distance is 5, giving six dots at fractions 0
                // to 1 with radii 1.0 to 2.0. For two identical points a single dot is drawn at t
                // 0, and the t==0 test avoids dividing by zero.
                while (t <= this.distanceTravelled) {
                    float fraction = t == 0.0f ? 0.0f : t / this.distanceTravelled;
                    float stepWidth = InkSignatureView.lerp(this.lastWidth, width, fraction);
                    drawDot(dotRenderer,
                            InkSignatureView.lerp(this.lastX, x1, fraction),
                            InkSignatureView.lerp(this.lastY, y1, fraction),
                            stepWidth, dirty);
                    // wide dots overlap enough to allow larger steps
                    if (stepWidth <= 16.0f) {
                        t += 1.0f;
                    } else {
                        // For radius 26 the step is sqrt(1 + 0.1*100), about 3.3 px.
                        t = (float) (t + Math.sqrt(1.0d + 0.1f * Math.pow(stepWidth - 16.0f, 2.0d)));
                    }
                }
            }
            // Remembered as the start of the next segment.
            this.lastX = x1;
            this.lastY = y1;
            this.lastWidth = width;
            return dirty;
        }
    }

    /**
     * Links smoothing to drawing: samples go into the filter, and each smoothed point comes back
     * through onPoint to the brush.
     */
    private class StrokeController implements PointFilter.FilterListener {
        private Brush brush = new Brush();
        /**
         * Keeps up to 6 samples; position weights decay by 0.65 per step back, pressure weights by
         * 0.9.
         */
        private PointFilter filter = new PointFilter(6, 0.65f, 0.9f, this);

        public StrokeController() {
        }

        @Override
        public void onPoint(TimedPoint p) {
            // Width comes from the smoothed pressure raised to pressureExponent and mapped between
            // minWidth and maxWidth. It draws into strokeBuffer, which exists only after layout.
            float width = lerp(minWidth, maxWidth, (float) Math.pow(p.pressure, pressureExponent));
            RectF rect = this.brush.drawSegment(strokeBuffer, p.x, p.y, width);
            InkSignatureView.this.invalidateRect(rect);
        }

        public void addPoint(TimedPoint p) {
            this.filter.add(p);
        }

        public void setColor(int color) {
            this.brush.setColor(color);
        }

        public void end(long timestamp) {
            // Emits the remaining buffered points before the reset, so the tail of the stroke is
            // drawn.
            this.filter.flush();
            this.brush.reset();
        }
    }

    /**
     * Linear interpolation: lerp(0.5, 2.0, 0.25) = 0.875. Fractions outside 0..1 extrapolate.
     */
    public static float lerp(float start, float end, float fraction) {
        return start + (fraction * (end - start));
    }

    @Override
    public void setLocked(boolean state) {
        this.locked = state;
    }

    @Override
    public boolean isValid() {
        // The span from the first to the last recorded sample must not exceed timeout: a first
        // sample at 1000 ms and a last at 57000 ms give 56000, which fails.
        return (lastTime - startTime) <= timeout;
    }
}
