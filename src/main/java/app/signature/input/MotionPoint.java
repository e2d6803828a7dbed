/*
 * Converts an Android MotionEvent into plain timed samples for the signature log, one for each
 * historical entry plus one for the current state. Values come from pointer index 0, and finger
 * input has its pressure zeroed.
 */
package app.signature.input;

import android.view.MotionEvent;

public class MotionPoint {
    public long eventTime;
    public float pressure;
    public float x;
    public float y;

    MotionPoint(long eventTime, float x, float y, float pressure, float size) {
        this.eventTime = eventTime;
        this.x = x;
        this.y = y;
        this.pressure = pressure;
    }

    MotionPoint(MotionEvent event, int index) {
        this(event.getHistoricalEventTime(index),
                event.getHistoricalX(index),
                event.getHistoricalY(index),
                event.getHistoricalPressure(index),
                event.getHistoricalSize(index));
        // Finger samples record zero pressure. Only pointer 0 is checked.
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
            this.pressure = 0.0f;
        }
    }

    MotionPoint(MotionEvent event) {
        this(event.getEventTime(), event.getX(), event.getY(), event.getPressure(), event.getSize());
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
            this.pressure = 0.0f;
        }
    }

    /**
     * Historical samples come first, oldest to newest, and the current sample is last: a history
     * of 3 gives an array of 4 with the current sample at index 3. The result always has at least
     * one element.
     */
    public static MotionPoint[] fromEvent(MotionEvent event) {
        int size = event.getHistorySize();
        MotionPoint[] result = new MotionPoint[size + 1];
        for (int i = 0; i < size; i++) {
            result[i] = new MotionPoint(event, i);
        }
        result[size] = new MotionPoint(event);
        return result;
    }
}
