// Stand-in for the Samsung S-Pen SDK drawing view (a blank view here), which cannot be had here: only the members the app's files use.
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class CanvasView extends View {
    public CanvasView(Context context) {
        super(context);
    }

    public void dispose() {
    }

    public void clearAll(boolean withHistory) {
    }

    public void setPenSettingInfo(PenSettingInfo info) {
    }

    public void drawStrokePoint(int action, float x, float y, float pressure, int meta, long downTime, long eventTime) {
    }

    protected void onDraw(Bitmap bitmap) {
    }

    public Bitmap createCanvasHoverPointerForStroke(PenSettingInfo info, int width, int height) {
        return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
    }
}
