/*
 * Calls hover-icon methods of android.view.PointerIcon through reflection, using one lazily
 * created shared instance. Each public method first loads the class through loadPointerIconClass,
 * then looks up its Method once and caches it in a field, so later calls only invoke it. Every
 * method is invoked with a null receiver, so it is called as a static method, and every reflection
 * failure reaches the caller as a checked exception.
 */
package app.stylus.hover;

import android.graphics.drawable.Drawable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SpenHoverIconHelper {

    private static SpenHoverIconHelper instance;

    public static SpenHoverIconHelper getInstance() {
        if (instance == null) {
            instance = new SpenHoverIconHelper();
        }

        return instance;
    }

    private boolean initialized = false;
    private Class pointerIconClass;
    private Method setDefaultIconMethod;
    private Method setIconMethod;
    private Method removeCustomIconMethod;

    public void removeCustomIcon(int type) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        loadPointerIconClass();

        if (removeCustomIconMethod == null) {
            Class[] params = new Class[] {int.class};
            removeCustomIconMethod = pointerIconClass.getMethod("removeHoveringSpenCustomIcon", params);
        }

        // The int is autoboxed to Integer for invoke.
        Object[] args = new Object[] {type};

        removeCustomIconMethod.invoke(null, args);
    }

    public int setIcon(int type, Drawable icon) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        loadPointerIconClass();

        if (setIconMethod == null) {
            Class[] params = new Class[] {int.class, Drawable.class};
            setIconMethod = pointerIconClass.getMethod("setHoveringSpenIcon", params);
        }

        Object[] args = new Object[] {type, icon};

        return ((Integer)setIconMethod.invoke(null, args)).intValue();
    }

    private void loadPointerIconClass() throws ClassNotFoundException {
        if (initialized) {
            return;
        }

        // The flag is set only after Class.forName succeeds, so a failed load is tried again.
        pointerIconClass = Class.forName("android.view.PointerIcon");
        initialized = true;
    }

    public void setDefaultIcon(int type) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        loadPointerIconClass();

        if (setDefaultIconMethod == null) {

            // The two-int overload of setHoveringSpenIcon is cached separately from setIconMethod,
            // which holds the int-and-Drawable overload.
            Class[] params = new Class[] {int.class, int.class};
            setDefaultIconMethod = pointerIconClass.getMethod("setHoveringSpenIcon", params);
        }

        // The second argument is always -1; only the type changes between calls.
        Object[] args = new Object[] {type, -1};

        setDefaultIconMethod.invoke(null, args);
    }

}
