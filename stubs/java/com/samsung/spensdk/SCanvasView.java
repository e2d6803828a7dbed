// Stand-in for the Samsung S-Pen SDK S-Pen canvas view (a blank view here), which cannot be had here: only the members the app's files use.
package com.samsung.spensdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import app.fill.StrokeInfo;
import com.samsung.spensdk.a.SPenDetachmentListener;
import com.samsung.spensdk.a.SPenHoverListener;
import com.samsung.spensdk.a.SPenTouchListener;

public class SCanvasView extends View {
    public SCanvasView(Context context) {
        super(context);
    }

    public void setSPenTouchListener(SPenTouchListener listener) {
    }

    public void setSPenHoverListener(SPenHoverListener listener) {
    }

    public void setSPenDetachmentListener(SPenDetachmentListener listener) {
    }

    public boolean clearAll(boolean withHistory) {
        return true;
    }

    public boolean setSettingViewStrokeInfo(StrokeInfo info) {
        return true;
    }

    public Bitmap getCanvasBitmap(boolean onlyForeground) {
        return Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
    }
}
