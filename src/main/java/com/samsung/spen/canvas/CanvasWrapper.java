/*
 * Implements CanvasApi as a thin forwarding layer: apart from the enabled flag,
 * applyEnableSettingRestore and the listener field itself, each call goes unchanged to a
 * CanvasListener, and its result is returned as is. Until setCanvasListener supplies another
 * listener, a built-in default answers every call with a fixed value, mostly false, null or no
 * action, so the wrapper can be called before any listener is attached. The order that matters is
 * to set the listener first and then call applyEnableSettingRestore and the listener-registration
 * methods, because the default listener drops what it receives.
 */
package com.samsung.spen.canvas;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import app.fill.FillSettings;
import app.fill.SettingTextInfo;
import app.fill.StrokeInfo;
import com.samsung.spen.engine.listener.CanvasListener;
import com.samsung.spen.undo.UndoHistory;
import com.samsung.spensdk.callbacks.OnSCanvasLayoutDropperToolListener;
import com.samsung.spensdk.callbacks.OnSCanvasLayoutHistoryListener;
import com.samsung.spensdk.callbacks.OnSCanvasLayoutLongPressListener;

public class CanvasWrapper implements CanvasApi {
    Context context;
    int canvasWidth;
    int canvasHeight;

    /**
     * Kept only in this object and starts false; setEnabled and isEnabled never reach the
     * listener, so the listener cannot see this flag through the wrapper.
     */
    private boolean enabled = false;
    /**
     * The initial true is replaced by the constructor argument in every instance. It reaches the
     * listener only when applyEnableSettingRestore runs.
     */
    boolean enableSettingRestore = true;

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    // Stroke
    @Override
    public boolean setSettingStrokeInfo(StrokeInfo strokeInfo) {
        // False under the default listener, so a false result can mean either a rejected setting
        // or that no listener has been set yet.
        return canvasListener.onSetSettingStrokeInfo(strokeInfo);
    }

    @Override
    public StrokeInfo getSettingStrokeInfo() {
        // Null until a listener is set, as are the text and fill getters below; callers must check
        // before reading fields.
        return canvasListener.onGetSettingStrokeInfo();
    }

    // Text
    @Override
    public boolean setSettingTextInfo(SettingTextInfo settingTextInfo) {
        return canvasListener.onSetSettingTextInfo(settingTextInfo);
    }

    @Override
    public SettingTextInfo getSettingTextInfo() {
        return canvasListener.onGetSettingTextInfo();
    }

    // Fill
    @Override
    public boolean setSettingFillingInfo(FillSettings fillSettings) {
        return canvasListener.onSetSettingFillingInfo(fillSettings);
    }

    @Override
    public FillSettings getSettingFillingInfo() {
        return canvasListener.onGetSettingFillingInfo();
    }

    @Override
    public float getScale() {
        // Yields -1 from the default listener, so a caller that multiplies or divides by the scale
        // must handle that case before a listener is attached.
        return canvasListener.onGetScale();
    }

    @Override
    public boolean isMovingMode() {
        return canvasListener.onIsMovingMode();
    }

    @Override
    public boolean setMovingMode(boolean enable) {
        return canvasListener.onSetMovingMode(enable);
    }

    @Override
    public boolean setEraserPenSetting(int penName) {
        return canvasListener.onSetEraserPenSetting(penName);
    }

    @Override
    public boolean setCanvasMode(int canvasMode) {
        return canvasListener.onSetCanvasMode(canvasMode);
    }

    @Override
    public int getCanvasMode() {
        // Reads 0 under the default listener whatever setCanvasMode was asked earlier, because the
        // default's setter stores nothing and returns false.
        return canvasListener.onGetCanvasMode();
    }

    @Override
    public boolean setCanvasDrawable(boolean enable) {
        return canvasListener.onSetCanvasDrawable(enable);
    }

    @Override
    public boolean getCanvasDrawable() {
        return canvasListener.onGetCanvasDrawable();
    }

    @Override
    public boolean setCanvasSupportPenOnly(boolean supportPenOnly) {
        return canvasListener.onSetCanvasSupportPenOnly(supportPenOnly);
    }

    @Override
    public boolean getCanvasSupportPenOnly() {
        return canvasListener.onGetCanvasSupportPenOnly();
    }

    @Override
    public void setCanvasZoomEnable(boolean enable) {
        // No result comes back, so the caller cannot tell whether the change was taken.
        // getCanvasZoomEnable reads it back and reports false under the default listener; the pan
        // toggle below behaves the same way.
        canvasListener.onSetCanvasZoomEnable(enable);
    }

    @Override
    public boolean getCanvasZoomEnable() {
        return canvasListener.onGetCanvasZoomEnable();
    }

    @Override
    public void setCanvasPanEnable(boolean enable) {
        canvasListener.onSetCanvasPanEnable(enable);
    }

    @Override
    public boolean getCanvasPanEnable() {
        return canvasListener.onGetCanvasPanEnable();
    }

    @Override
    public boolean isColorPickerMode() {
        return canvasListener.onIsColorPickerMode();
    }

    @Override
    public void setColorPickerMode(boolean enable) {
        canvasListener.onSetColorPickerMode(enable);
    }

    @Override
    public void setDrawingUpdatable(boolean updatable) {
        canvasListener.onSetDrawingUpdatable(updatable);
    }

    @Override
    public void setTouchEventDispatchMode(boolean enable) {
        canvasListener.onSetTouchEventDispatchMode(enable);
    }

    @Override
    public boolean getTouchEventDispatchMode() {
        return canvasListener.onGetTouchEventDispatchMode();
    }

    @Override
    public void setHistoricalOperationSupport(boolean enable) {
        canvasListener.onSetHistoricalOperationSupport(enable);
    }

    @Override
    public boolean isHistoricalOperationSupport() {
        // One of two queries where the default listener answers true rather than false, the other
        // being getTextLongClickSelectOption.
        return canvasListener.onIsHistoricalOperationSupport();
    }

    @Override
    public void setTextLongClickSelectOption(boolean enable) {
        canvasListener.onSetTextLongClickSelectOption(enable);
    }

    @Override
    public boolean getTextLongClickSelectOption() {
        return canvasListener.onGetTextLongClickSelectOption();
    }

    @Override
    public void setRemoveLongPressStroke(boolean enable) {
        canvasListener.onSetRemoveLongPressStroke(enable);
    }

    @Override
    public RectF getSelectedSObjectRect() {
        // Null under the default listener, so check it before using the rectangle.
        return canvasListener.onGetSelectedSObjectRect();
    }

    @Override
    public boolean getRemoveLongPressStroke() {
        return canvasListener.onGetRemoveLongPressStroke();
    }

    @Override
    public void applyEnableSettingRestore() {
        // Sends the stored field, not a caller-supplied value. Example: built with false, then
        // given a listener, this sends false. If it is called before setCanvasListener, the value
        // goes to the default listener, which discards it, and the later listener never receives
        // it unless this is called again.
        canvasListener.onSetEnableSettingRestore(enableSettingRestore);
    }

    @Override
    public boolean getEnableSettingRestore() {
        // Reads from the listener, not the field, so it can differ from the constructor value:
        // under the default listener it is false even for a wrapper built with true.
        return canvasListener.onGetEnableSettingRestore();
    }

    @Override
    public void setClearAllByListener(boolean enable) {
        canvasListener.onSetClearAllByListener(enable);
    }

    @Override
    public boolean getClearAllByListener() {
        return canvasListener.onGetClearAllByListener();
    }

    @Override
    public boolean undo() {
        // Undo and redo state lives entirely in the listener. Under the default one, undo, redo,
        // isUndoable and isRedoable all report false, so a UI driven by them shows nothing to
        // undo.
        return canvasListener.onUndo();
    }

    @Override
    public boolean redo() {
        return canvasListener.onRedo();
    }

    @Override
    public boolean isUndoable() {
        return canvasListener.onIsUndoable();
    }

    @Override
    public boolean isRedoable() {
        return canvasListener.onIsRedoable();
    }

    @Override
    public boolean isDrawing() {
        return canvasListener.onIsDrawing();
    }

    @Override
    public boolean cancelDrawing() {
        return canvasListener.onCancelDrawing();
    }

    @Override
    public boolean setSCanvasMinZoom(float minZoom) {
        // Neither zoom bound is checked here for sign or for min staying below max; both go to the
        // listener as given.
        return canvasListener.onSetSCanvasMinZoom(minZoom);
    }

    @Override
    public boolean setSCanvasMaxZoom(float maxZoom) {
        return canvasListener.onSetSCanvasMaxZoom(maxZoom);
    }

    @Override
    public boolean setMultiTouchCancel(boolean cancel) {
        return canvasListener.onSetMultiTouchCancel(cancel);
    }

    @Override
    public boolean setScale(float scale) {
        return canvasListener.onSetScale(scale);
    }
    
    @Override
    public boolean panToSCanvas(float tx, float ty, boolean moveSelectedImage) {
        // panTo and panBy reach separate listener methods with the same three arguments. The
        // wrapper converts neither into the other, so any absolute versus relative meaning is
        // settled by the listener.
        return canvasListener.onPanToSCanvas(tx, ty, moveSelectedImage);
    }

    @Override
    public boolean panBySCanvas(float tx, float ty, boolean moveSelectedImage) {
        return canvasListener.onPanBySCanvas(tx, ty, moveSelectedImage);
    }

    @Override
    public boolean zoomSCanvas(float scale, boolean moveSelectedImage) {
        // Calls the two-argument onZoomSCanvas; the four-argument overload further down calls the
        // matching four-argument one, chosen by argument count.
        return canvasListener.onZoomSCanvas(scale, moveSelectedImage);
    }

    @Override
    public boolean setPenSetting(int penType, float size, int color) {
        // The parameter names differ from CanvasSettings (penName, thickness), but the values pass
        // through in the same order; the text setting below works the same way.
        return canvasListener.onSetPenSetting(penType, size, color);
    }

    @Override
    public boolean setTextSetting(int textStyle, float size, int color, String textFormat) {
        return canvasListener.onSetTextSetting(textStyle, size, color, textFormat);
    }

    @Override
    public void setEraserCursorVisible(boolean visibility) {
        canvasListener.onSetEraserCursorVisible(visibility);
    }

    @Override
    public boolean setSCanvasMatrix(Matrix m) {
        // The Matrix is handed over as the same reference, and the wrapper keeps no copy of it.
        return canvasListener.onSetSCanvasMatrix(m);
    }

    @Override
    public boolean zoomSCanvas(float tx, float ty, float scale, boolean moveSelectedImage) {
        return canvasListener.onZoomSCanvas(tx, ty, scale, moveSelectedImage);
    }

    @Override
    public int getColorPickerColor(float x, float y) {
        // Color.TRANSPARENT, which is 0, comes back from the default listener, so before a
        // listener is set every point reads as transparent.
        return canvasListener.onGetColorPickerColor(x, y);
    }

    /**
     * Records its arguments and attaches no listener. The default listener is already in place,
     * because field initializers run before the constructor body even though that field is
     * declared further down.
     */
    public CanvasWrapper(Context context, int canvasWidth, int canvasHeight, boolean enableSettingRestore) {
        this.context = context;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.enableSettingRestore = enableSettingRestore;
    }

    @Override
    public void setHistoryListener(OnSCanvasLayoutHistoryListener listener) {
        // Registration is forwarded, not stored. The default listener ignores it, so a listener
        // registered here or in the two methods below before setCanvasListener is lost and must be
        // registered again afterwards.
        canvasListener.onSetOnSCanvasLayoutHistoryListener(listener);
    }
    
    @Override
    public void setDropperToolListener(OnSCanvasLayoutDropperToolListener onSCanvasLayoutDropperToolListener) {
        canvasListener.onSetOnSCanvasLayoutDropperToolListener(onSCanvasLayoutDropperToolListener);
    }
    
    @Override
    public void setLongPressListener(OnSCanvasLayoutLongPressListener onSCanvasLayoutLongPressListener) {
        canvasListener.onSetOnSCanvasLayoutLongPressListener(onSCanvasLayoutLongPressListener);
    }

    @Override
    public void setCanvasListener(CanvasListener canvasListener) {
        // Replaces the default or previous listener outright. Passing null makes every forwarding
        // method throw NullPointerException, since none checks it. Nothing sent to the previous
        // listener is copied across.
        this.canvasListener = canvasListener;
    }

    // Default no-op listener used until a real one is set
    private CanvasListener canvasListener = new CanvasListener() {

        // Answers under this default: scale -1, canvas mode 0, historical operation support true,
        // text long-click select true, color TRANSPARENT. Every other getter and setter gives
        // false or null, and the void methods do nothing.
        @Override
        public boolean onSetSettingStrokeInfo(StrokeInfo info) {
            return false;
        }

        @Override
        public StrokeInfo onGetSettingStrokeInfo() {
            return null;
        }

        @Override
        public boolean onSetSettingTextInfo(SettingTextInfo settingTextInfo) {
            return false;
        }

        @Override
        public SettingTextInfo onGetSettingTextInfo() {
            return null;
        }

        @Override
        public boolean onSetSettingFillingInfo(FillSettings fillSettings) {
            return false;
        }

        @Override
        public FillSettings onGetSettingFillingInfo() {
            return null;
        }

        @Override
        public float onGetScale() { return -1; }

        @Override
        public boolean onIsMovingMode() { return false; }

        @Override
        public boolean onSetMovingMode(boolean movingMode) { return false; }

        @Override
        public boolean onSetEraserPenSetting(int eraserPenSetting) { return false; }

        @Override
        public boolean onSetCanvasMode(int canvasMode) { return false; }

        @Override
        public int onGetCanvasMode() { return 0; }

        @Override
        public boolean onSetCanvasDrawable(boolean enable) { return false; }

        @Override
        public boolean onGetCanvasDrawable() { return false; }

        @Override
        public boolean onSetCanvasSupportPenOnly(boolean supportPenOnly) { return false; }

        @Override
        public boolean onGetCanvasSupportPenOnly() { return false; }

        @Override
        public void onSetCanvasZoomEnable(boolean enable) { }

        @Override
        public boolean onGetCanvasZoomEnable() { return false; }


        @Override
        public void onSetCanvasPanEnable(boolean enable) { }

        @Override
        public boolean onGetCanvasPanEnable() { return false; }

        @Override
        public void onSetColorPickerMode(boolean enable) { }

        @Override
        public boolean onIsColorPickerMode() {
            return false;
        }

        @Override
        public void onSetDrawingUpdatable(boolean enable) { }

        @Override
        public void onSetTouchEventDispatchMode(boolean enable) { }

        @Override
        public boolean onGetTouchEventDispatchMode() { return false; }

        @Override
        public void onSetHistoricalOperationSupport(boolean enable) { }

        @Override
        public boolean onIsHistoricalOperationSupport() { return true; }

        @Override
        public void onSetTextLongClickSelectOption(boolean enable) { }

        @Override
        public boolean onGetTextLongClickSelectOption() { return true; }

        @Override
        public void onSetRemoveLongPressStroke(boolean enable) { }

        @Override
        public RectF onGetSelectedSObjectRect() {
            return null;
        }

        @Override
        public boolean onGetRemoveLongPressStroke() { return false; }
        
        // Drops the value, which is why applyEnableSettingRestore before a real listener has no
        // lasting effect.
        @Override
        public void onSetEnableSettingRestore(boolean enable) { }

        @Override
        public boolean onGetEnableSettingRestore() { return false; }
        
        @Override
        public void onSetClearAllByListener(boolean enable) { }

        @Override
        public boolean onGetClearAllByListener() { return false; }

        @Override
        public boolean onUndo() { return false; }

        @Override
        public boolean onRedo() { return false; }

        @Override
        public boolean onIsUndoable() { return false; }

        @Override
        public boolean onIsRedoable() { return false; }

        @Override
        public boolean onIsDrawing() { return false; }

        // Returns false with no side effect, so cancelDrawing reports failure until a listener
        // exists.
        @Override
        public boolean onCancelDrawing() { return false; }

        @Override
        public boolean onSetSCanvasMinZoom(float minZoom) { return false; }

        @Override
        public boolean onSetSCanvasMaxZoom(float maxZoom) { return false; }

        @Override
        public boolean onSetMultiTouchCancel(boolean cancel) { return false; }

        @Override
        public boolean onSetScale(float scale) { return false; }

        @Override
        public boolean onPanToSCanvas(float tx, float ty, boolean moveSelectedImage) {
            return false;
        }

        @Override
        public boolean onPanBySCanvas(float tx, float ty, boolean moveSelectedImage) {
            return false;
        }

        @Override
        public boolean onZoomSCanvas(float scale, boolean moveSelectedImage) {
            return false;
        }

        @Override
        public boolean onSetSCanvasMatrix(Matrix m) { return false; }

        @Override
        public boolean onZoomSCanvas(float tx, float ty, float scale, boolean moveSelectedImage) {
            return false;
        }

        @Override
        public boolean onSetPenSetting(int penType, float size, int color) {
            return false;
        }

        @Override
        public boolean onSetTextSetting(int textStyle, float size, int color, String textFormat) {
            return false;
        }

        @Override
        public void onSetEraserCursorVisible(boolean visibility) { }

        @Override
        public int onGetColorPickerColor(float x, float y) {
            return Color.TRANSPARENT;
        }

        // Receives an UndoHistory and ignores it; no method of the wrapper forwards to this one.
        @Override
        public void onSetObjectManagerInterface(UndoHistory undoHistory) {

        }

        // These three registration callbacks discard their argument, so no listener registered
        // through the wrapper is kept until a real CanvasListener is set.
        @Override
        public void onSetOnSCanvasLayoutHistoryListener(OnSCanvasLayoutHistoryListener listener) { }

        @Override
        public void onSetOnSCanvasLayoutDropperToolListener(OnSCanvasLayoutDropperToolListener onSCanvasLayoutDropperToolListener) { }

        @Override
        public void onSetOnSCanvasLayoutLongPressListener(OnSCanvasLayoutLongPressListener onSCanvasLayoutLongPressListener) {}
    };


}
