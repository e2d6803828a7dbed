/*
 * Mutable input sample holding position, contact size, pressure, time and tool type. The ink view
 * refills one instance for each sample, and the filter copies it with the copy constructor before
 * storing it, so stored points are independent of later refills.
 */
package app.signature.render;

import android.os.SystemClock;
import android.view.MotionEvent;

public class TimedPoint {
    public float pressure;
    public float size;
    public long time;
    public int toolType;
    public float x;
    public float y;

    public TimedPoint(float x, float y, float size, float pressure, long time, int toolType) {
        set(x, y, size, pressure, time, toolType);
    }

    /**
     * Copies every field, so later changes to the source do not reach the copy.
     */
    public TimedPoint(TimedPoint previous) {
        this(previous.x, previous.y, previous.size, previous.pressure, previous.time, previous.toolType);
    }

    /**
     * Origin point of a finger. The time is thread CPU time, not uptime.
     */
    public TimedPoint() {
        this(0.0f, 0.0f, 0.0f, 0.0f, SystemClock.currentThreadTimeMillis(), MotionEvent.TOOL_TYPE_FINGER);
    }

    public void set(float x, float y, float size, float pressure, long time, int toolType) {
        this.x = x;
        this.y = y;
        this.size = size;
        this.pressure = pressure;
        this.time = time;
        this.toolType = toolType;
    }
}
