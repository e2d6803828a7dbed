/*
 * Decides which S Pen hover icon to show and when, and installs the hover listeners that apply it.
 * Setters store the app listener, custom icon, icon index, provider or mode, then call
 * refreshListeners, which passes an outer and an inner View.OnHoverListener to hoverView or clears
 * them. updateIcon reads the pen state given through setSettingInfo and builds a matching Drawable
 * with HoverPointerCanvas, optionally filtered, as currentIcon. Hover enter registers the chosen
 * icon with SpenHoverIconHelper, hover exit removes it, and stylus button changes reach the app
 * listener. setSettingInfo must run first, because without pen state updateIcon does nothing.
 */
package com.samsung.spen.hover;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.spen.canvas.CanvasState;
import com.samsung.spen.internal.engine.SettingViewProvider;
import com.samsung.spensdk.callbacks.DrawableFilter;
import com.samsung.spensdk.a.SPenHoverListener;
import app.fill.FillSettings;
import app.fill.SettingTextInfo;
import app.fill.StrokeInfo;
import app.spen.core.stylus.hover.HoverSupport;
import app.stylus.hover.SpenHoverIconHelper;

import java.lang.reflect.InvocationTargetException;

public class HoverPointerManager {

    // variables for payload info and drawing graphics
    private Context context = null;
    /**
     * Supplies the stroke, text and fill settings that are fed to the icon factory; null until
     * setSettingInfo.
     */
    private SettingController penInfo = null;
    /**
     * Pen state that updateIcon inspects to choose which icon to build.
     */
    private CanvasState penState = null;

    // variables for hover
    private SettingViewProvider hoverView = null;
    /**
     * App listener: the outer hover listener delegates onHover to it and forwards button down and
     * up transitions.
     */
    private SPenHoverListener hoverListener = null;
    /**
     * Optional filter that post-processes every icon built in modes 2 and 3.
     */
    private DrawableFilter iconProvider = null;
    /**
     * Created in the constructor and used for every generated icon.
     */
    private HoverPointerCanvas iconFactory = null;

    // variables for hover icons
    private int iconId = -1;
    /**
     * Built-in icon index chosen by setIconIndex (1 to 9), or -1 for none; used in mode 1 when no
     * custom icon is set.
     */
    private int hoverIconIndex = -1;
    /**
     * Built-in icon used in modes 2 and 3 when currentIcon is null. It stays -1 until clearIcon
     * sets it to 5 and is not reset afterwards.
     */
    private int defaultIconId = -1;
    /**
     * App-supplied icon for mode 1; it takes priority over hoverIconIndex.
     */
    private Drawable customIcon = null;
    /**
     * Icon built by the apply methods for modes 2 and 3.
     */
    private Drawable currentIcon = null;
    /**
     * Mode 0 manages no icon, mode 1 uses the custom icon or the index, and modes 2 and 3 build
     * icons from the pen state. In mode 3 the factory is asked for its multiline variant, which
     * yields an icon only for stroke pens.
     */
    private int hoverMode = 0;

    public HoverPointerManager(Context c) {
        this.context = c;
        // The factory shares this context, which it needs to open bundled icon assets.
        this.iconFactory = new HoverPointerCanvas(c);
    }

    public void setSettingInfo(SettingController penInfo, CanvasState penState, SettingViewProvider hoverView) {
        this.penInfo = penInfo;
        this.penState = penState;
        this.hoverView = hoverView;
    }

    public void dispose() {
        if (iconFactory != null) {
            iconFactory.releaseCanvas();
        }
    }

    /**
     * Stores the listener only when hover events are supported; otherwise it logs and keeps the
     * previous listener.
     */
    public void setHoverListener(SPenHoverListener listener) {
        if (!HoverSupport.isHoverEventSupported()) {
            Log.e("HoverPointerManager",
                    "S Pen Hover Listener cannot be supported under android ICS");
            return;
        }

        this.hoverListener = listener; // keep app's hover listener
        refreshListeners();
    }

    /**
     * The new mode's icon is prepared with updateIcon(false) and registered at the next hover
     * enter. Listeners are refreshed only for non-zero modes, so switching to 0 leaves the
     * installed listeners in place.
     */
    public void setHoverMode(int mode) {
        if (!HoverSupport.isHoverEventSupported()) {
            Log.e("HoverPointerManager",
                    "S Pen Hover Event is not supported under android ICS");
            return;
        }

        if (!HoverSupport.isHoverIconSupported(this.context)) {
            Log.e("HoverPointerManager",
                    "S Pen Hover Icon is not supported in this device");
            return;
        }

        this.hoverMode = mode;
        updateIcon(false);

        if (this.hoverMode != 0) {
            refreshListeners();
        }
    }

    /**
     * A custom icon clears the icon index, since the two are alternatives in mode 1. Passing null
     * leaves mode 1 with nothing to apply until an index is set.
     */
    public boolean setCustomIcon(Drawable customIcon) {
        if (!HoverSupport.isHoverEventSupported()) {
            Log.e("HoverPointerManager",
                    "S Pen Hover Event is not supported under android ICS");
            return false;
        }

        if (!HoverSupport.isHoverIconSupported(this.context)) {
            Log.e("HoverPointerManager",
                    "S Pen Hover Icon is not supported in this device");
            return false;
        }

        this.hoverIconIndex = -1;
        this.customIcon = customIcon;

        refreshListeners();
        return true;
    }

    public void setIconProvider(DrawableFilter provider) {
        if (!HoverSupport.isHoverEventSupported()) {
            Log.e("HoverPointerManager",
                    "S Pen Hover Listener cannot be supported under android ICS");
            return;
        }

        if (!HoverSupport.isHoverIconSupported(this.context)) {
            Log.e("HoverPointerManager",
                    "S Pen Hover Icon is not supported in this device");
            return;
        }

        // A provider replaces any custom icon and index, and the current icon is then rebuilt so
        // that it goes through the provider.
        this.hoverIconIndex = -1;
        this.customIcon = null;
        this.iconProvider = provider;

        refreshListeners();
        updateIcon(false);
    }

    /**
     * Writes every field back directly, without the setters' support checks, then reinstalls the
     * listeners. currentIcon is not rebuilt here, so modes 2 and 3 need a later updateIcon.
     */
    public void restoreState(SPenHoverListener listener, int mode, int idx, Drawable customIcon, DrawableFilter provider) {
        this.hoverListener = listener;
        this.iconProvider = provider;
        this.hoverIconIndex = idx;
        this.customIcon = customIcon;
        this.hoverMode = mode;

        refreshListeners();
    }

    /**
     * Registers the icon on hover enter and removes it on hover exit, ignoring other actions. The
     * result is true for any non-null event, and the outer listener does not use it.
     */
    private boolean handleHoverEvent(MotionEvent event) {
        if (event != null) {
            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                applyCurrentIcon();
            } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                removeIcon();
            }

            return true;
        }

        return false;
    }

    /**
     * Reports stylus-button transitions from the previous state to the event's state: 0 to 2 calls
     * onHoverButtonDown, and 2 to 0 calls onHoverButtonUp and, when showIcon is set, reapplies the
     * icon. The caller must store the returned state and pass it back on the next call. Any other
     * change, such as 0 to 1, only updates the state, and a null event returns preState unchanged.
     */
    private int processHoverButtons(View view, MotionEvent event, int preState, boolean showIcon) {
        if (event != null) {
            int curState = event.getButtonState();
            Log.e("HoverPointerManager", "Test Hover Cur=" + curState + "Pre=" + preState);

            if (preState == 0 && curState == 2) {
                // up -> down
                if (hoverListener != null) {
                    hoverListener.onHoverButtonDown(view, event);
                }
            } else if (preState == 2 && curState == 0) {
                // down -> up
                if (hoverListener != null) {
                    hoverListener.onHoverButtonUp(view, event);
                }
                if (showIcon) {
                    applyCurrentIcon();
                }
            }

            preState = curState;
        }

        return preState;
    }

    /**
     * Chooses the icon from the pen state: eraser mode clears it, picker mode uses the picker
     * icon, and otherwise pen types 10 and 11 get the stroke icon, 12 the text icon, 14 the fill
     * icon and anything else the circle. The flag is passed on, and when it is true each apply
     * method registers the new icon at once in modes 2 and 3.
     */
    void updateIcon(boolean eraser) {
        if (penState == null) {
            return;
        }

        if (penState.isEraserMode()) {
            clearIcon(eraser);
        } else if (penState.isPickerMode()) {
            applyPickerIcon(eraser);
        } else {
            switch (penState.getPenType()) {
                case 10:
                case 11: {
                    applyStrokeIcon(eraser);
                }

                break;
                case 12: {
                    applyPenTypeIcon(eraser);
                }

                break;
                case 14: {
                    applyFillIcon(eraser);
                }

                break;
                default:
                    applyDefaultIcon(eraser);
                    break;
            }
        }
    }

    /**
     * Acts only in modes 2 and 3. Mode 3 asks for the circle with canvasOnly true, which the
     * factory answers with null, so the provider, if set, receives null.
     */
    void applyDefaultIcon(boolean eraser) {
        if (this.hoverMode == 2 ||
                this.hoverMode == 3) {
            boolean forceAnti = (this.hoverMode == 3)
                    ? true
                    : false;

            if (this.iconProvider != null) {
                this.currentIcon = this.iconProvider.apply(this.createCircleDrawable(forceAnti));
            }
            else {
                this.currentIcon = this.createCircleDrawable(forceAnti);
            }

            if (eraser) {
                this.applyCurrentIcon();
            }
        }
    }

    /**
     * Works like applyDefaultIcon but with the picker icon; in mode 3 the factory again returns
     * null.
     */
    void applyPickerIcon(boolean eraser) {
        if (hoverMode == 2 ||
                hoverMode == 3) {
            boolean showing = (hoverMode == 3)
                    ? true
                    : false;

            if (iconProvider != null) {
                currentIcon = iconProvider.apply(createPickerDrawable(showing));
            } else {
                currentIcon = createPickerDrawable(showing);
            }

            if (eraser) {
                applyCurrentIcon();
            }
        }
    }

    /**
     * Builds the picker icon recoloured with idx as its colour, under the same mode rules as the
     * other apply methods.
     */
    void applyIconAt(boolean eraser, int idx) {
        if (hoverMode == 2 ||
                hoverMode == 3) {
            boolean flag = (hoverMode == 3)
                    ? true
                    : false;

            if (iconProvider != null) {
                currentIcon = iconProvider.apply(createIndexedDrawable(idx, flag));
            } else {
                currentIcon = createIndexedDrawable(idx, flag);
            }

            if (eraser) {
                applyCurrentIcon();
            }
        }
    }

    /**
     * Requires penInfo and returns without change if it is missing. The fill settings go to the
     * provider's applyStyle together with the drawable, which is null in mode 3.
     */
    void applyFillIcon(boolean eraser) {
        if (hoverMode == 2 ||
                hoverMode == 3) {
            boolean multiline = (hoverMode == 3)
                    ? true
                    : false;

            if (penInfo == null) {
                return;
            }
            FillSettings info = penInfo.getFillingInfo();

            if (iconProvider != null) {
                currentIcon = iconProvider.applyStyle(info, createFillDrawable(info, multiline));
            } else {
                currentIcon = createFillDrawable(info, multiline);
            }

            if (eraser) {
                applyCurrentIcon();
            }
        }
    }

    /**
     * Text settings go to the provider's applyOverlay; the factory gives no icon in mode 3.
     */
    void applyPenTypeIcon(boolean eraser) {
        if (hoverMode == 2 ||
                hoverMode == 3) {
            boolean multiline = (hoverMode == 3)
                    ? true
                    : false;

            if (penInfo == null) {
                return;
            }
            SettingTextInfo info = penInfo.getTextInfo();

            if (iconProvider != null) {
                currentIcon = iconProvider.applyOverlay(info, createPenTypeDrawable(info, multiline));
            } else {
                currentIcon = createPenTypeDrawable(info, multiline);
            }

            if (eraser) {
                applyCurrentIcon();
            }
        }
    }

    /**
     * Stroke settings go to the provider's applyEffect. This is the one path where mode 3 still
     * gets a drawable: the factory's multiline stroke icon.
     */
    void applyStrokeIcon(boolean eraser) {
        if (hoverMode == 2 ||
                hoverMode == 3) {
            boolean multiline = (hoverMode == 3)
                    ? true
                    : false;

            if (penInfo == null) {
                return;
            }
            StrokeInfo info = penInfo.getStrokeInfo();

            if (iconProvider != null) {
                currentIcon = iconProvider.applyEffect(info, createStrokeDrawable(info, multiline));
            } else {
                currentIcon = createStrokeDrawable(info, multiline);
            }

            if (eraser) {
                applyCurrentIcon();
            }
        }
    }

    /**
     * Drops the generated icon and falls back to built-in icon 5, which applyCurrentIcon then
     * applies through setHoverIcon.
     */
    void clearIcon(boolean eraser) {
        if (hoverMode == 2 ||
                hoverMode == 3) {
            currentIcon = null;
            defaultIconId = 5;

            if (eraser) {
                applyCurrentIcon();
            }
        }
    }

    /**
     * This and the other create delegates return null when there is no factory and otherwise
     * forward to HoverPointerCanvas unchanged.
     */
    Drawable createStrokeDrawable(StrokeInfo info, boolean multiline) {
        if (iconFactory == null) {
            return null;
        }

        return iconFactory.createStrokeDrawable(info, multiline);
    }

    Drawable createPenTypeDrawable(SettingTextInfo info, boolean multiline) {
        if (iconFactory == null) {
            return null;
        }

        return iconFactory.createPenTypeDrawable(info, multiline);
    }

    Drawable createFillDrawable(FillSettings info, boolean multiline) {
        if (iconFactory == null) {
            return null;
        }

        return iconFactory.createFillDrawable(info, multiline);
    }

    Drawable createCircleDrawable(boolean multiline) {
        if (iconFactory == null) {
            return null;
        }

        return iconFactory.createCircleDrawable(multiline);
    }

    Drawable createPickerDrawable(boolean multiline) {
        if (iconFactory == null) {
            return null;
        }

        return iconFactory.createPickerDrawable(multiline);
    }

    Drawable createIndexedDrawable(int idx, boolean multiline) {
        if (iconFactory == null) {
            return null;
        }

        return iconFactory.createIndexedDrawable(idx, multiline);
    }

    /**
     * ******************Hover Pointer Icon************************************
     */

    private void applyCurrentIcon() {
        // In mode 1 a custom icon is registered and its id kept for removal; otherwise a set index
        // is applied as a built-in icon. Modes 2 and 3 do the same with currentIcon and
        // defaultIconId, and mode 0 does nothing.
        if (hoverMode == 1) {
            // set append hovering pointer icon
            if (customIcon != null) {
                iconId = registerCustomIcon(customIcon);
            } else if (hoverIconIndex != -1) {
                setHoverIcon(hoverIconIndex);
            }
        } else if (hoverMode == 2 ||
                hoverMode == 3) {
            if (currentIcon != null) {
                iconId = registerCustomIcon(currentIcon);
            } else if (defaultIconId != -1) {
                setHoverIcon(defaultIconId);
            }
        }
    }

    /**
     * Mirrors applyCurrentIcon by removing the icon under the id held in iconId. In modes 2 and 3
     * a built-in defaultIconId is not removed here.
     */
    private void removeIcon() {
        if (hoverMode == 1) {
            // remove hovering pointer icon
            if (customIcon != null) {
                removeHoverIcon(iconId);
            } else if (hoverIconIndex != -1) {
                removeHoverIcon(iconId);
            }
        } else if (hoverMode == 2 ||
                hoverMode == 3) {
            if (currentIcon != null) {
                removeHoverIcon(iconId);
            }
        }
    }

    /**
     * Valid indexes run from 1 to 9 inclusive, so 0 or 10 is logged and rejected. A valid index
     * replaces any custom icon.
     */
    public boolean setIconIndex(int index) {
        if (!HoverSupport.isHoverEventSupported()) {
            Log.e("HoverPointerManager", "S Pen Hover Event is not supported under android ICS");
            return false;
        }

        if (!HoverSupport.isHoverIconSupported(context)) {
            Log.e("HoverPointerManager", "S Pen Hover Icon is not supported in this device");
            return false;
        }

        if ((index < 1) || (index > 9)) {
            Log.e("HoverPointerManager", "S Pen Hover Icon is invalid : " + index);
            return false;
        }

        hoverIconIndex = index;
        customIcon = null;
        refreshListeners();
        return true;
    }

    /**
     * Resets the default hover icon to 1 before removing the custom icon with the given id. Any of
     * the caught helper exceptions is logged and gives false.
     */
    private boolean removeHoverIcon(int iconId) {
        if (!HoverSupport.isHoverIconSupported(context)) {
            return false;
        }

        try {
            SpenHoverIconHelper.getInstance().setDefaultIcon(1);
            SpenHoverIconHelper.getInstance().removeCustomIcon(iconId);
            return true;
        } catch (IllegalArgumentException e) {
            Log.e("HoverPointerManager", "removeCustomHoveringIcon() IllegalArgumentException");
            e.printStackTrace();
            return false;
        } catch (ClassNotFoundException e) {
            Log.e("HoverPointerManager", "removeCustomHoveringIcon() ClassNotFoundException");
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            Log.e("HoverPointerManager", "removeCustomHoveringIcon() NoSuchMethodException");
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            Log.e("HoverPointerManager", "removeCustomHoveringIcon() IllegalAccessException");
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            Log.e("HoverPointerManager", "removeCustomHoveringIcon() IllegalAccessException");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * **********************Listener********************************************
     */

    private void refreshListeners() {
        if (!HoverSupport.isHoverEventSupported()) {
            return;
        }

        // When no custom icon is set, the default icon is restored via removeHoverIcon(-1) before
        // the listeners are rebuilt.
        if (HoverSupport.isHoverIconSupported(this.context) && this.customIcon == null) {
            this.removeHoverIcon(-1);
        }

        // Listeners are removed only in mode 0 with no app listener and no provider, and with
        // either no index or no custom icon.
        if ((this.hoverMode == 0) &&
                (this.hoverIconIndex == -1 || this.customIcon == null) &&
                (this.hoverListener == null) && (this.iconProvider == null)) {
            // Nothing to show or notify, so the hover listeners are cleared.
            if (this.hoverView != null) {
                this.hoverView.onSetOnHoverListener(null);
            }
        } else {
            // The outer listener applies or removes the icon on enter and exit and tracks buttons,
            // reapplying the icon on release. It then returns the app listener's result, or falls
            // back to the view's own onHoverEvent.
            View.OnHoverListener outerListener = new View.OnHoverListener() {

                // Each call to refreshListeners creates new listeners, so button tracking restarts
                // from state 0.
                public int preState = 0;

                @Override
                public boolean onHover(View view, MotionEvent event) {
                    handleHoverEvent(event);

                    preState = processHoverButtons(view, event, preState, true);

                    if (hoverListener != null) {
                        return hoverListener.onHover(view, event);
                    } else {
                        return view.onHoverEvent(event);
                    }
                }

            };

            // The inner listener only tracks buttons, leaves the icon alone and always consumes
            // the event.
            View.OnHoverListener innerListener = new View.OnHoverListener() {

                public int preState = 0;

                @Override
                public boolean onHover(View view, MotionEvent event) {
                    preState = processHoverButtons(view, event, preState, false);

                    return true;
                }

            };

            if (this.hoverView != null) {
                this.hoverView.onSetOnHoverListener(outerListener, innerListener);
            }
        }
    }

    /**
     * **********************************************************************
     */

    /**
     * Set view's hover icon
     *
     * @param index : hover icon index
     */
    private boolean setHoverIcon(int index) {
        // check if hovering device
        if (!HoverSupport.isHoverIconSupported(this.context)) {
            return false; // do nothing
        }

        // Sets a built-in icon by index. Returns false if the device lacks hover icons or the
        // helper throws any of the caught exceptions.
        try {
            SpenHoverIconHelper.getInstance().setDefaultIcon(index);
            return true;
        } catch (IllegalArgumentException e) {
            Log.e("HoverPointerManager", "setHoveringIcon() IllegalArgumentException");
            e.printStackTrace();
            return false;
        } catch (Resources.NotFoundException e) {
            Log.e("HoverPointerManager", "setHoveringIcon() NotFoundException");
            e.printStackTrace();
            return false;
        } catch (ClassNotFoundException e) {
            Log.e("HoverPointerManager", "setHoveringIcon() ClassNotFoundException");
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            Log.e("HoverPointerManager", "setHoveringIcon() NoSuchMethodException");
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            Log.e("HoverPointerManager", "setHoveringIcon() IllegalAccessException");
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            Log.e("HoverPointerManager", "setHoveringIcon() InvocationTargetException");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Set viewer's custom hover icon
     *
     * @param icon : hover icon
     */
    private int registerCustomIcon(Drawable icon) {
        // check if hovering device
        if (!HoverSupport.isHoverIconSupported(this.context)) {
            return -1; // do nothing
        }

        // Stays -1 on every failure path, including IllegalArgumentException, which does not
        // return early but leaves the id unset. A null icon also yields -1.
        int iconId = -1;
        if (icon != null) {
            try {
                // The id returned here is the one removeHoverIcon later needs to remove this icon.
                iconId = SpenHoverIconHelper.getInstance().setIcon(0, icon);
            } catch (IllegalArgumentException e) {
                Log.e("HoverPointerManager", "setCustomHoveringIcon() IllegalArgumentException");
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                Log.e("HoverPointerManager", "setCustomHoveringIcon() NotFoundException");
                e.printStackTrace();
                return -1;
            } catch (ClassNotFoundException e) {
                Log.e("HoverPointerManager", "setCustomHoveringIcon() ClassNotFoundException");
                e.printStackTrace();
                return -1;
            } catch (NoSuchMethodException e) {
                Log.e("HoverPointerManager", "setCustomHoveringIcon() NoSuchMethodException");
                e.printStackTrace();
                return -1;
            } catch (IllegalAccessException e) {
                Log.e("HoverPointerManager", "setCustomHoveringIcon() IllegalAccessException");
                e.printStackTrace();
                return -1;
            } catch (InvocationTargetException e) {
                Log.e("HoverPointerManager", "setCustomHoveringIcon() InvocationTargetException");
                e.printStackTrace();
                return -1;
            }
        }

        return iconId;
    }

}
