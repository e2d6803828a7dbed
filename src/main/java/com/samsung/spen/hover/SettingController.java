/*
 * Declares what a canvas uses to drive its pen settings panel and hover pointer. It registers
 * callbacks for pen, eraser, text, fill, touch and hover events, attaches, shows and sizes the
 * settings panel, and reads or writes stroke, text and fill settings. In the implementation shown,
 * most calls go to a replaceable view provider and icon calls go to a hover helper. So set the
 * provider before attaching the panel or registering listeners.
 */
package com.samsung.spen.hover;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import app.fill.FillSettings;
import app.fill.SettingTextInfo;
import app.fill.StrokeInfo;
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

public interface SettingController {
    void setSettingViewListener(SettingViewListener settingViewListener);
    void setPenEraserListener(PenEraserListener penEraserListener);
    void setTextListener(SettingsListener textResizeListener);
    void setFillingListener(ValueChangeListener fillingListener);
    void setTouchEventListener(SPenTouchListener touchListener);
    void setPenSettingListener(SPenHoverListener listener);

    boolean setDrawable(Drawable image);
    void setSettingChangeListener(DrawableFilter filter);

    void applySetting(SPenHoverListener hoverListener, int settingType, int penTypeIconIndex, Drawable image, DrawableFilter iconsViewFilter);
    void setSettingViewProvider(SettingViewProvider drawingController);
    void setSettingStateListener(CanvasState stateListener);

    /**
     * Takes the layout that hosts the panel and an optional prebuilt panel. The resource maps are
     * kept so a panel can be created when none is given.
     */
    public boolean attachSettingView(ViewGroup canvasLayout, ViewGroup settingView, HashMap<String, Integer> resourceIds, HashMap<String, String> resourceStrings);
    public boolean closeSettingView();
    StrokeInfo getNextStrokeInfo(boolean isPenModeChanged, boolean isRedo, boolean isText);
    StrokeInfo getStrokeInfo();
    void setTextBoxDefaultSize(int width, int height);
    
    FillSettings getFillingInfo();
    SettingTextInfo getTextInfo();

    void dispose();
    void hideIME();
    void prepareFileLoad();

    boolean setStrokeInfo(StrokeInfo strokeInfo);
    boolean setTextInfo(SettingTextInfo textInfo);
    boolean setFillingInfo(FillSettings settingsInfo);

    /**
     * The implementation accepts only setting types 1 to 4. Other types get false here and -1 from
     * getSettingSizeOption.
     */
    boolean setSettingSize(int settingType, int sizeOption);
    void selectSettingItem(int mode);
    void setSettingLock(boolean locked, int settingType);
    void setLocked(boolean active);
    boolean showSettingView(int settingType, boolean showSettingView);
    boolean isSettingViewVisible(int settingType);
    boolean isSettingItemEnabled(int settingType);
    int getSettingSizeOption(int settingType);
}
