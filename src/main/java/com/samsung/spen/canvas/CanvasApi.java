/*
 * Declares what a pen drawing canvas offers: reading and writing stroke, text and fill settings,
 * switching modes and toggles, undo and redo, zoom and pan, sampling a color at a point, and
 * registering listeners. It extends CanvasSettings for the enabled flag and the pen and text
 * settings. It also extends CanvasState, which must supply isMovingMode, getCanvasMode and
 * isColorPickerMode, since they carry @Override and CanvasSettings has none of them. Most setters
 * return a boolean the caller can check, while the zoom, pan, color-picker and similar toggles
 * return nothing. In CanvasWrapper nearly every call here is handed to the CanvasListener given
 * through setCanvasListener.
 */
package com.samsung.spen.canvas;

import android.graphics.Matrix;
import android.graphics.RectF;

import app.fill.FillSettings;
import app.fill.StrokeInfo;
import app.fill.SettingTextInfo;
import com.samsung.spen.engine.listener.CanvasListener;
import com.samsung.spensdk.callbacks.OnSCanvasLayoutDropperToolListener;
import com.samsung.spensdk.callbacks.OnSCanvasLayoutHistoryListener;
import com.samsung.spensdk.callbacks.OnSCanvasLayoutLongPressListener;

public interface CanvasApi extends CanvasSettings, CanvasState {
    boolean setSettingStrokeInfo(StrokeInfo strokeInfo);

    boolean setSettingTextInfo(SettingTextInfo settingTextInfo);

    boolean setSettingFillingInfo(FillSettings fillSettings);

    StrokeInfo getSettingStrokeInfo();

    SettingTextInfo getSettingTextInfo();

    FillSettings getSettingFillingInfo();

    float getScale();

    @Override
    boolean isMovingMode();

    @Override
    int getCanvasMode();

    boolean getCanvasDrawable();

    boolean getCanvasSupportPenOnly();

    boolean getCanvasZoomEnable();

    boolean getCanvasPanEnable();

    @Override
    boolean isColorPickerMode();

    boolean getTouchEventDispatchMode();

    boolean isHistoricalOperationSupport();

    boolean getTextLongClickSelectOption();

    RectF getSelectedSObjectRect();

    boolean getRemoveLongPressStroke();

    /**
     * Takes no argument because the implementation pushes a value it already holds, in
     * CanvasWrapper the one given to its constructor. getEnableSettingRestore reads back whatever
     * the receiving side reports, which need not match that value.
     */
    void applyEnableSettingRestore();

    boolean getEnableSettingRestore();

    boolean getClearAllByListener();

    boolean undo();

    boolean redo();

    boolean isUndoable();

    boolean isRedoable();

    boolean isDrawing();

    boolean cancelDrawing();

    boolean setEraserPenSetting(int penName);

    boolean setCanvasMode(int canvasMode);

    boolean setMovingMode(boolean enable);

    boolean setCanvasDrawable(boolean enable);

    boolean setCanvasSupportPenOnly(boolean supportPenOnly);

    void setCanvasZoomEnable(boolean enable);

    void setCanvasPanEnable(boolean enable);

    void setColorPickerMode(boolean enable);

    void setDrawingUpdatable(boolean updatable);

    boolean setMultiTouchCancel(boolean cancel);

    void setTouchEventDispatchMode(boolean enable);

    void setHistoricalOperationSupport(boolean enable);

    void setTextLongClickSelectOption(boolean enable);

    void setRemoveLongPressStroke(boolean enable);

    void setClearAllByListener(boolean enable);

    boolean setScale(float scale);

    /**
     * Two overloads: this one takes only a scale, and the next adds tx and ty. Each maps to its
     * own listener method, so neither is built from the other.
     */
    boolean zoomSCanvas(float scale, boolean moveSelectedImage);

    boolean zoomSCanvas(float tx, float ty, float scale, boolean moveSelectedImage);

    boolean panBySCanvas(float tx, float ty, boolean moveSelectedImage);

    boolean setSCanvasMatrix(Matrix m);

    boolean panToSCanvas(float tx, float ty, boolean moveSelectedImage);

    int getColorPickerColor(float x, float y);

    void setHistoryListener(OnSCanvasLayoutHistoryListener listener);

    void setLongPressListener(OnSCanvasLayoutLongPressListener listener);

    /**
     * Replaces the target of almost every other call. Settings made through an earlier target are
     * not re-applied to the new one.
     */
    void setCanvasListener(CanvasListener canvasListener);

    void setDropperToolListener(OnSCanvasLayoutDropperToolListener listener);

    boolean setSCanvasMaxZoom(float maxZoom);

    boolean setSCanvasMinZoom(float minZoom);
}
