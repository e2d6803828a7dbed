/*
 * Connects a canvas to its settings panel and hover pointer. Nearly every call goes either to a
 * SettingViewProvider, which owns the panel, or to a HoverPointerManager, which handles hover
 * icons. Until a provider and a state listener are set, default objects answer with false, null or
 * 0. Caller callbacks are wrapped so each settings change is forwarded first and the hover icon
 * refreshed after. attachSettingView stores the host layout and panel. refreshSettingView then
 * creates or reuses the panel, sets the size option of setting type 2 and adds the panel to the
 * host once. This controller, the state listener and the provider go to the helper together
 * whenever one of them changes.
 */
package com.samsung.spen.hover;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.fill.FillSettings;
import app.fill.SettingTextInfo;
import app.fill.StrokeInfo;
import app.stylus.event.StylusButtonState;
import app.stylus.event.StylusButtonStateFactory;
import app.stylus.hover.SettingSizeHelper;
import com.samsung.spen.canvas.CanvasState;
import com.samsung.spen.core.view.SettingViewProvider;
import com.samsung.spensdk.callbacks.DrawableFilter;
import com.samsung.spensdk.a.SPenHoverListener;
import com.samsung.spensdk.callbacks.PenEraserListener;
import com.samsung.spensdk.callbacks.SettingViewListener;
import com.samsung.spensdk.callbacks.SettingsListener;
import com.samsung.spensdk.a.SPenTouchListener;
import com.samsung.spensdk.callbacks.ValueChangeListener;

import java.util.HashMap;

public class SettingControllerImpl implements SettingController {
    private Context context;
    /**
     * Host layout from attachSettingView. While it is null, refreshSettingView neither creates nor
     * adds a panel.
     */
    private ViewGroup parentView = null;
    private HashMap<String, Integer> resourceIds = new HashMap<String, Integer>();
    private HashMap<String, String> resourceStrings = new HashMap<String, String>();
    /**
     * Picks the size option given to setting type 2 on each refresh: 0 when true, 1 when false.
     */
    private boolean visibleByDefault = true;
    /**
     * The wrapper built in updateTouchListener reads this field on every event, and returns false
     * if it is null.
     */
    private SPenTouchListener touchListener = null;
    private HoverPointerManager helper = null;
    /**
     * The panel view. It comes from the caller, or from the provider once the provider reports
     * that it created one during a refresh.
     */
    private ViewGroup settingView = null;
    /**
     * The setters' wrappers read these caller listeners when each event arrives, not when the
     * wrapper is built.
     */
    PenEraserListener penEraserListener = null;
    SettingsListener textListener = null;
    ValueChangeListener fillingListener = null;
    SettingSizeHelper sizeHelper = null;

    // No-op provider used until a real one is set
    private SettingViewProvider provider = new SettingViewProvider() {
        @Override
        public boolean onCloseSettingView() {
            return false;
        }

        @Override
        public boolean onCreateSettingView(Context context,
                HashMap<String, Integer> resourceIds, HashMap<String, String> resourceStrings) {
            return false;
        }

        @Override
        public void onDispose() {

        }

        @Override
        public StrokeInfo onGetNextSettingViewStrokeInfo(
                boolean isPenModeChanged, boolean isRedo, boolean isText) {
            return null;
        }

        @Override
        public ViewGroup onGetSettingView() {
            return null;
        }

        @Override
        public FillSettings onGetSettingViewFillingInfo() {
            return null;
        }

        @Override
        public int onGetSettingViewSizeOption(int settingType) {
            return 0;
        }

        @Override
        public StrokeInfo onGetSettingViewStrokeInfo() {
            return null;
        }

        @Override
        public SettingTextInfo onGetSettingViewTextInfo() {
            return null;
        }

        @Override
        public void onHideIME() {

        }

        @Override
        public boolean onIsSettingViewVisible(int settingType) {
            return false;
        }

        @Override
        public void onReadyToFileLoad() {

        }

        @Override
        public void onSetOnHoverListener(Object listener) {
            
        }

        @Override
        public void onSetOnHoverListener(Object listener, Object view) {
        }

        @Override
        public void onSetOnSCanvasLayoutFillingSettingListener(ValueChangeListener listener) {

        }

        @Override
        public void onSetOnSCanvasLayoutPenEraserSettingListener(
                PenEraserListener listener) {

        }

        @Override
        public void onSetOnSCanvasLayoutSettingViewListener(
                SettingViewListener listener) {

        }

        @Override
        public void onSetOnSCanvasLayoutTextSettingListener(
                SettingsListener listener) {

        }

        @Override
        public void onSetOnTouchListener(Object listener) {
            
        }

        @Override
        public boolean onSetSettingView(ViewGroup settingView) {
            return false;
        }

        @Override
        public boolean onSetSettingViewFillingInfo(FillSettings fillingInfo) {
            return false;
        }

        @Override
        public boolean onSetSettingViewSizeOption(int settingType, int sizeOption) {
            return false;
        }

        @Override
        public boolean onSetSettingViewStrokeInfo(StrokeInfo strokeInfo) {
            return false;
        }

        @Override
        public boolean onSetSettingViewTextInfo(SettingTextInfo textInfo) {
            return false;
        }

        @Override
        public void onSetTextBoxDefaultSize(int width, int height) {

        }

        @Override
        public boolean onShowSettingView(int settingType, boolean visible) {
            return false;
        }
        
    };

    /**
     * Default state reports an inactive, unlocked canvas in mode 0. The helper receives it until
     * setSettingStateListener replaces it.
     */
    private CanvasState stateListener = new CanvasState() {
        
        @Override
        public boolean isActive() {
            return false;
        }
        
        @Override
        public int getMode() {
            return 0;
        }
        
        @Override
        public boolean isLocked() {
            return false;
        }
    };

    /**
     * The helper is created here and never reassigned anywhere in this class.
     */
    public SettingControllerImpl(Context c, boolean visibleByDefault) {
        this.context = c;
        this.visibleByDefault = visibleByDefault;
        this.helper = new HoverPointerManager(context);
    }
    
    @Override
    public SettingTextInfo getTextInfo() {
        return provider.onGetSettingViewTextInfo();
    }

    @Override
    public FillSettings getFillingInfo() {
        return provider.onGetSettingViewFillingInfo();
    }

    @Override
    public void hideIME() {
        provider.onHideIME();
    }

    @Override
    public void prepareFileLoad() {
        provider.onReadyToFileLoad();
    }
    
    /**
     * The provider is disposed before the helper.
     */
    @Override
    public void dispose() {
        provider.onDispose();
        this.helper.dispose();
    }
    
    /**
     * Always returns true; it does not report whether a panel was created or added. The helper is
     * re-sent the current controller, state and provider first.
     */
    public boolean refreshSettingView() {
        if(helper != null) {
            helper.setSettingInfo(this, stateListener, provider);
        }
        // The asset path comes from the sdk_resource_path entry. A map without that key passes
        // null on, since HashMap.get returns null for a missing key.
        if ( resourceStrings != null ) {
            HoverPointerCanvas.setAssetsPath(resourceStrings.get("R.string.sdk_resource_path"));
        }

        if (parentView != null) {
            // With no panel supplied, the provider is asked to create one, and its view is taken
            // only if creation reports success. A supplied panel is handed to the provider
            // instead.
            if (settingView == null) {
                if(provider.onCreateSettingView(context, resourceIds, resourceStrings)) {
                    settingView = provider.onGetSettingView();
                }
            } else {
                provider.onSetSettingView(settingView);
            }
         
            // Example: when visibleByDefault is true, this calls setSettingSize(2, 0). Type 2
            // passes isValidSettingId, so the provider receives size option 0.
            if (visibleByDefault) {
                this.setSettingSize(2, 0);
            } else {
                this.setSettingSize(2, 1);
            }
            // Checked before adding because Android rejects adding a view that already has a
            // parent, or no view at all.
            if (settingView != null && !containsView(parentView, settingView)) {
                parentView.addView(settingView);
            }
        }

        // Runs even without a host layout, so a panel kept from an earlier attach still reaches
        // the provider.
        if(settingView != null) {
            provider.onSetSettingView(settingView);
        }
        return true;
    }

    /**
     * Wraps the caller's touch listener in an Android OnTouchListener and installs it on the
     * provider. With no listener, it installs null instead.
     */
    void updateTouchListener() {

        if (touchListener != null) {
            View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                // Whether the secondary button was pressed on the previous event. Button callbacks
                // fire only when this changes.
                public boolean secondaryDown = false;
                
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (touchListener == null) return false;
                    boolean c = false;
                    StylusButtonState state = StylusButtonStateFactory.create(event);
                    // Per event, at most one of the finger, pen or eraser handlers runs, chosen by
                    // the stylus button state. If none matches, c stays false and the event is
                    // reported as unhandled.
                    if (state.isNoButton()) {
                        c = touchListener.onTouchFinger(view, event);
                    } else if (state.isSecondaryButton()) {
                        c = touchListener.onTouchPen(view, event);
                    } else if (state.isEraser()) {
                        c = touchListener.onTouchPenEraser(view, event);
                    }
                    // Example: if pressed reads false, true, true, false on four events,
                    // onTouchButtonDown fires on the second event and onTouchButtonUp on the
                    // fourth. The return values of these callbacks are ignored.
                    boolean secondaryPressed = state.isSecondaryPressed();
                    if (!secondaryDown && secondaryPressed) {
                        touchListener.onTouchButtonDown(view, event);
                    } else if (secondaryDown && !secondaryPressed) {
                        touchListener.onTouchButtonUp(view, event);
                    }
                    secondaryDown = secondaryPressed;
                    return c;
                }
            };
            provider.onSetOnTouchListener(onTouchListener);
        } else {
            provider.onSetOnTouchListener(null);
        }
    }

    /**
     * Replaces the stored resources, host and panel, even with nulls, then refreshes. Always
     * returns true.
     */
    @Override
    public boolean attachSettingView(ViewGroup canvasLayout, ViewGroup settingView,
            HashMap<String, Integer> resourceIds, HashMap<String, String> resourceStrings) {
        this.resourceIds = resourceIds;
        this.resourceStrings = resourceStrings;
        this.parentView = canvasLayout;
        this.settingView = settingView;

        return refreshSettingView();
    }

    @Override
    public int getSettingSizeOption(int settingType) {
        // Returns -1 for a type outside 1 to 4. Otherwise it returns the provider's option, which
        // is 0 from the default provider.
        if (!isValidSettingId(settingType)) return -1;
        return provider.onGetSettingViewSizeOption(settingType);
    }
    
    @Override
    public void selectSettingItem(int mode) {
        if (helper != null) {
            helper.setHoverMode(mode);
        }
    }
    
    @Override
    public boolean isSettingItemEnabled(int settingType) {
        if (helper != null) {
            return helper.setIconIndex(settingType);
        }
        return false;
    }
    
    @Override
    public StrokeInfo getStrokeInfo() {
        return provider.onGetSettingViewStrokeInfo();
    }

    @Override
    public void setTextBoxDefaultSize(int width, int height) {
        provider.onSetTextBoxDefaultSize(width, height);
    }

    /**
     * Checks only direct children, compared with equals, so a panel nested deeper in the layout is
     * not found.
     */
    boolean containsView(ViewGroup vg, View settingView) {
        int count = vg.getChildCount();
        for(int i=0; i<count; i++) {
            View eachView = vg.getChildAt(i);
            if( eachView != null && eachView.equals(settingView) ) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSettingViewVisible(int settingType) {
        if (!isValidSettingId(settingType)) {
            return false;
        }
        return provider.onIsSettingViewVisible(settingType);
    }

    @Override
    public boolean showSettingView(int settingType, boolean visible) {
        if (!isValidSettingId(settingType)) return false;
        return provider.onShowSettingView(settingType, visible);
    }

    @Override
    public boolean setSettingSize(int settingType, int sizeOption) {
        if (!isValidSettingId(settingType)) return false;
        return provider.onSetSettingViewSizeOption(settingType, sizeOption);
    }
    
    @Override
    public boolean closeSettingView() {
        return provider.onCloseSettingView();
    }

    @Override
    public boolean setStrokeInfo(StrokeInfo strokeInfo) {
        return provider.onSetSettingViewStrokeInfo(strokeInfo);
    }

    @Override
    public boolean setTextInfo(SettingTextInfo textInfo) {
        return provider.onSetSettingViewTextInfo(textInfo);
    }

    @Override
    public boolean setFillingInfo(FillSettings settingsInfo) {
        return provider.onSetSettingViewFillingInfo(settingsInfo);
    }

    @Override
    public void setLocked(boolean active) {
        if (helper != null) {
            helper.updateIcon(active);
        }
    }

    @Override
    public void setSettingLock(boolean locked, int settingType) {
        if (helper != null) {
            helper.applyIconAt(locked, settingType);
        }
    }

    @Override
    public StrokeInfo getNextStrokeInfo(boolean isPenModeChanged, boolean isRedo, boolean isText) {
        return provider.onGetNextSettingViewStrokeInfo(isPenModeChanged, isRedo, isText);
    }

    @Override
    public void setSettingViewListener(SettingViewListener listener) {
        provider.onSetOnSCanvasLayoutSettingViewListener(listener);
    }

    @Override
    public void setPenEraserListener(PenEraserListener listener) {
        this.penEraserListener = listener;
        if (listener != null) {
            PenEraserListener pel = new PenEraserListener() {
                @Override
                public void onPenTypeChanged(int value) {
                    if(penEraserListener != null) {
                        penEraserListener.onPenTypeChanged(value);
                    }
                    if (helper != null) {
                        helper.updateIcon(false);
                    }
                }

                @Override
                public void onColorChanged(int value) {
                    if(penEraserListener != null) {
                        penEraserListener.onColorChanged(value);
                    }
                    if ( helper != null ) {
                        helper.updateIcon(false);
                    }
                }

                @Override
                public void onEraserWidthChanged(int value) {
                    if(penEraserListener != null) {
                        penEraserListener.onEraserWidthChanged(value);
                    }
                    if ( helper != null ) {
                        helper.updateIcon(false);
                    }
                }

                @Override
                public void onWidthChanged(int value) {
                    if(penEraserListener != null) {
                        penEraserListener.onWidthChanged(value);
                    }
                    if ( helper != null ){
                        helper.updateIcon(false);
                    }
                }

                @Override
                public void onAlphaChanged(int value) {
                    if(penEraserListener != null) {
                        penEraserListener.onAlphaChanged(value);
                    }
                    if ( helper != null ) {
                        helper.updateIcon(false);
                    }
                }

                @Override
                public void onClearAll(boolean value) {
                    if(penEraserListener != null) {
                        penEraserListener.onClearAll(value);
                    }
                }
            };
            provider.onSetOnSCanvasLayoutPenEraserSettingListener(pel);
        } else {
            provider.onSetOnSCanvasLayoutPenEraserSettingListener(null);
        }
    }

    @Override
    public void setTextListener(SettingsListener listener) {
        this.textListener = listener;
        if (listener != null) {
            SettingsListener tl = new SettingsListener() {
                @Override
                public void onTextColorChanged(int value) {
                    if(textListener != null) {
                        textListener.onTextColorChanged(value);
                    }
                    if (helper != null) {
                        helper.applyPenTypeIcon(false);
                    }
                }

                @Override
                public void onTextAlignmentChanged(int value) {
                    if(textListener != null) {
                        textListener.onTextAlignmentChanged(value);
                    }
                    if ( helper != null ) {
                        helper.applyPenTypeIcon(false);
                    }
                }

                @Override
                public void onTextStyleChanged(int value) {
                    if(textListener != null) {
                        textListener.onTextStyleChanged(value);
                    }
                    if ( helper != null ) {
                        helper.applyPenTypeIcon(false);
                    }
                }

                @Override
                public void onFontNameChanged(String fontName) {
                    if(textListener != null) {
                        textListener.onFontNameChanged(fontName);
                    }
                    if ( helper != null ) {
                        helper.applyPenTypeIcon(false);
                    }
                }

                @Override
                public void onTextSizeChanged(int value) {
                    if(textListener != null) {
                        textListener.onTextSizeChanged(value);
                    }
                }
            };
            provider.onSetOnSCanvasLayoutTextSettingListener(tl);
        } else {
            // listener is null here, so this clears the provider's text listener.
            provider.onSetOnSCanvasLayoutTextSettingListener(listener);
        }
    }

    @Override
    public void setFillingListener(ValueChangeListener listener) {
        this.fillingListener = listener;
        if (listener != null) {
            ValueChangeListener fl = new ValueChangeListener() {
                @Override
                public void onValueChanged(int value) {
                    if (fillingListener != null) {
                        fillingListener.onValueChanged(value);
                    }
                    if (helper != null) {
                        helper.applyFillIcon(false);
                    }
                }
            };
            provider.onSetOnSCanvasLayoutFillingSettingListener(fl);
        } else {
            provider.onSetOnSCanvasLayoutFillingSettingListener(listener);
        }
    }

    @Override
    public void setTouchEventListener(SPenTouchListener listener) {
        this.touchListener = listener;
        updateTouchListener();
    }

    @Override
    public void setPenSettingListener(SPenHoverListener listener) {
        if (helper != null) {
            helper.setHoverListener(listener);
        }
    }
    
    @Override
    public boolean setDrawable(Drawable image) {
        if ( helper != null ) {
            return helper.setCustomIcon(image);
        }
        return false;
    }

    @Override
    public void setSettingChangeListener(DrawableFilter iconsViewFilter) {
        if ( helper != null ) {
            helper.setIconProvider(iconsViewFilter);
        }
    }

    @Override
    public void applySetting(SPenHoverListener hoverListener, int settingType, int penTypeIconIndex,
            Drawable image, DrawableFilter iconsViewFilter) {
        if (helper != null) {
            helper.restoreState(hoverListener, settingType, penTypeIconIndex, image, iconsViewFilter);
        }
    }
    
    @Override
    public void setSettingViewProvider(SettingViewProvider drawingController) {
        this.provider = drawingController;
        if (helper != null) {
            helper.setSettingInfo(this, stateListener, provider);
        }
    }
    
    @Override
    public void setSettingStateListener(CanvasState stateListener) {
        this.stateListener = stateListener;
        if (helper != null) {
            helper.setSettingInfo(this, stateListener, provider);
        }
    }
    
    /**
     * Accepts exactly 1, 2, 3 and 4. For example, 0 or 5 returns false.
     */
    public static boolean isValidSettingId(int settingType) {
        return (settingType == 1) ||
               (settingType == 2) ||
               (settingType == 3) ||
               (settingType == 4);
    }
}
