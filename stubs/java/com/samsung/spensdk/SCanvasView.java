// Stand-in for the Samsung S-Pen SDK S-Pen canvas view (a blank view here), which cannot be had here: only the members the app's files use.
package com.samsung.spensdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import app.fill.StrokeInfo;
import com.samsung.spensdk.callbacks.m;
import com.samsung.spensdk.callbacks.n;
import com.samsung.spensdk.callbacks.o;

public class SCanvasView extends View {
    public SCanvasView(Context context) {
        super(context);
    }

    public void setSPenTouchListener(o listener) {
    }

    public void setSPenHoverListener(n listener) {
    }

    public void setSPenDetachmentListener(m listener) {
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
