/*
 * Builds a StylusButtonState from a touch event, and rejects a null event with
 * IllegalArgumentException before construction.
 */
package app.stylus.event;

import android.view.MotionEvent;

public class StylusButtonStateFactory {

    public static StylusButtonState create(MotionEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("Event can't be null.");
        }
        return new StylusButtonState(event, true);
    }

}
