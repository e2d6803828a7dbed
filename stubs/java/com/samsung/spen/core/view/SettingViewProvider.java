// Stand-in for the Samsung S-Pen SDK setting view provider, which cannot be had here: only the members the app's files use.
package com.samsung.spen.core.view;

import android.content.Context;
import android.view.ViewGroup;
import app.fill.FillSettings;
import app.fill.SettingTextInfo;
import app.fill.StrokeInfo;
import com.samsung.spensdk.callbacks.PenEraserListener;
import com.samsung.spensdk.callbacks.SettingViewListener;
import com.samsung.spensdk.callbacks.SettingsListener;
import com.samsung.spensdk.callbacks.ValueChangeListener;
import java.util.HashMap;

public interface SettingViewProvider extends com.samsung.spen.internal.engine.SettingViewProvider {
    boolean onCloseSettingView();
    boolean onCreateSettingView(Context context, HashMap<String, Integer> resourceIds, HashMap<String, String> resourceStrings);
    void onDispose();
    StrokeInfo onGetNextSettingViewStrokeInfo( boolean isPenModeChanged, boolean isRedo, boolean isText);
    ViewGroup onGetSettingView();
    FillSettings onGetSettingViewFillingInfo();
    int onGetSettingViewSizeOption(int settingType);
    StrokeInfo onGetSettingViewStrokeInfo();
    SettingTextInfo onGetSettingViewTextInfo();
    void onHideIME();
    boolean onIsSettingViewVisible(int settingType);
    void onReadyToFileLoad();
    void onSetOnSCanvasLayoutFillingSettingListener(ValueChangeListener listener);
    void onSetOnSCanvasLayoutPenEraserSettingListener( PenEraserListener listener);
    void onSetOnSCanvasLayoutSettingViewListener( SettingViewListener listener);
    void onSetOnSCanvasLayoutTextSettingListener( SettingsListener listener);
    void onSetOnTouchListener(Object listener);
    boolean onSetSettingView(ViewGroup settingView);
    boolean onSetSettingViewFillingInfo(FillSettings fillingInfo);
    boolean onSetSettingViewSizeOption(int settingType, int sizeOption);
    boolean onSetSettingViewStrokeInfo(StrokeInfo strokeInfo);
    boolean onSetSettingViewTextInfo(SettingTextInfo textInfo);
    void onSetTextBoxDefaultSize(int width, int height);
    boolean onShowSettingView(int settingType, boolean visible);
}
