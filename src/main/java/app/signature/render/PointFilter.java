/*
 * Smooths a stream of input points with a weighted moving average over the most recent samples,
 * passing each result to a listener. add copies the caller's point, and push keeps the newest
 * sample first in history, dropping the oldest once capacity is reached. average weights each
 * older sample by a decay factor, one for position and time and another for pressure and size.
 * flush drains the history at the end of a stroke. The single current point is reused for every
 * emission, so listeners must not keep it.
 */
package app.signature.render;

import android.view.MotionEvent;

import java.util.LinkedList;

public class PointFilter {
    private float positionDecay;
    private float pressureDecay;
    TimedPoint current = new TimedPoint();
    FilterListener listener;
    LinkedList<TimedPoint> history = new LinkedList<TimedPoint>();
    int capacity;
    /**
     * Shared by all filters: when set, averaging stops at the first stylus sample, so a newest
     * stylus sample passes through unsmoothed.
     */
    public static boolean stopAtReset = true;

    public interface FilterListener {
        void onPoint(TimedPoint timedPoint);
    }

    public PointFilter(int capacity, float posDecay, float pressDecay, FilterListener listener) {
        this.capacity = capacity;
        this.listener = listener;
        // Decays outside 0 to 1, including NaN, fall back to 1, which weights all samples equally.
        if (!(posDecay >= 0.0f) || !(posDecay <= 1.0f)) {
            posDecay = 1.0f;
        }
        this.positionDecay = posDecay;

        if (!(pressDecay >= 0.0f) || !(pressDecay <= 1.0f)) {
            pressDecay = 1.0f;
        }
        this.pressureDecay = pressDecay;
    }

    public void add(TimedPoint p) {
        // The point is copied because callers reuse their point object.
        push(new TimedPoint(p));
    }

    protected void push(TimedPoint p) {
        if (history.size() == this.capacity) {
            history.removeLast();
        }
        history.add(0, p);
        current = average(current);
        listener.onPoint(current);
    }

    /**
     * History must not be empty, since the tool type comes from history.get(0). With decay 0.65, a
     * newest x of 10 and an older x of 0 give (10*1 + 0*0.65)/1.65, about 6.06.
     */
    public TimedPoint average(TimedPoint out) {
        if (out == null) {
            out = new TimedPoint();
        }

        float t = 1.0f;
        float p = 1.0f;
        float x = 0.0f;
        float y = 0.0f;
        float pr = 0.0f;
        float si = 0.0f;
        long tm = 0;
        float tw = 0.0f;
        float pw = 0.0f;
        for (TimedPoint o : history) {
            x += o.x * t;
            y += o.y * t;
            tm += t * o.time;
            pr += o.pressure * p;
            si += o.size * p;

            tw += t;
            t *= positionDecay;

            pw += p;
            p *= pressureDecay;

            if (stopAtReset && o.toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                break;
            }
        }

        out.x = x / tw;
        out.y = y / tw;
        out.pressure = pr / pw;
        out.size = si / pw;
        out.time = (long) (tm / tw);
        out.toolType = history.get(0).toolType;
        return out;
    }

    public void flush() {
        // Each pass averages and then drops the oldest sample, so the emitted points move toward
        // the newest one. Three buffered samples give three emissions, the last being the newest
        // sample alone.
        while (history.size() > 0) {
            current = average(current);
            history.removeLast();
            listener.onPoint(current);
        }
        history.clear();
    }
}
