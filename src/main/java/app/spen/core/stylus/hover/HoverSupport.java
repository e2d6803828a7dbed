/*
 * Two static capability checks: one compares the SDK level, and the other probes by reflection for
 * a PointerIcon method taking two ints.
 */
package app.spen.core.stylus.hover;

import android.content.Context;
import android.os.Build;

/**
 * Tells whether S Pen hover events and hover icons can be used on this device.
 */
public class HoverSupport {

    /**
     * Hover events exist from Android ICS on.
     */
    public static boolean isHoverEventSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Hover icons need the S Pen methods of android.view.PointerIcon, which only some devices have.
     */
    public static boolean isHoverIconSupported(Context context) {
        try {
            // The method is only looked up, never invoked; any reflection failure, whether the
            // class or the method is missing, reports false.
            Class.forName("android.view.PointerIcon").getMethod("setHoveringSpenIcon", int.class, int.class);
            return true;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
}
