package app.stylus.event;

import android.os.Build;
import android.view.MotionEvent;

/**
 * Derives a meta-state value from a MotionEvent. On releases starting with "4." it is built from
 * the last pointer's tool type: stylus 512, eraser 1024, finger or other 0. On other releases it
 * is the event's own meta state.
 */
public class StylusButtonState {

    private int metaState;
    private String releaseVersion = Build.VERSION.RELEASE;
    private final MotionEvent event;

    StylusButtonState(MotionEvent event, boolean isWacom) {
        this.event = event;
        // With a null release string, metaState stays 0, so isNoButton() returns true and
        // isSecondaryPressed() returns false.
        if (releaseVersion!=null) {
            if (releaseVersion.startsWith("4.")) {
                // Only the last pointer is looked at, so in a multi-pointer event the earlier
                // pointers are ignored.
                if (event.getToolType(event.getPointerCount() - 1) == MotionEvent.TOOL_TYPE_FINGER)
                    metaState = 0;
                else if (event.getToolType(event.getPointerCount() - 1) == MotionEvent.TOOL_TYPE_STYLUS)
                    metaState = 512;
                else if (event.getToolType(event.getPointerCount() - 1) == MotionEvent.TOOL_TYPE_ERASER)
                    metaState = 1024;
                else
                    metaState = 0;
            } else {
                metaState = event.getMetaState();
            }
        }
    }

    /**
     * Returns whether no stylus or eraser state is set.
     * @return true if the state is 0, e.g. for a finger touch
     */
    public boolean isNoButton() {
        return metaState == 0;
    }

    /**
     * Returns whether the event comes from an eraser.
     * @return true if the state is 1024
     */
    public boolean isEraser() {
        return metaState == 1024;
    }

    /**
     * Returns whether the event comes from an S Pen, with or without its button pressed.
     * @return true if the state is 512 or 2560
     */
    public boolean isSecondaryButton() {
        return (metaState == 512
                || metaState == 2560);
    }

    /**
     * Returns state of an S Pen button.
     * @return true if the event represents that the S Pen button is clicked.
     */
    public boolean isSecondaryPressed() {

        if (releaseVersion!=null) {
            if (releaseVersion.startsWith("4.")) {
                // The button state must equal BUTTON_SECONDARY exactly, so any other button held
                // at the same time gives false.
                return (event.getButtonState() == MotionEvent.BUTTON_SECONDARY);
            }else if (metaState == 2560) {
                return true;
            }
        }
        return false;
    }
}
