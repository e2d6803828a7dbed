// Stand-in for the Samsung S-Pen SDK pen settings, which cannot be had here: only the members the app's files use.
package com.samsung.sdraw;

public class PenSettingInfo {
    public void setPenStyle(int style) {
    }

    public void setWidth(int width) {
    }

    public void setEraserWidth(int width) {
    }

    public void setStyleWidth(int style, int width) {
    }

    public void setAlpha(int alpha) {
    }

    public void setStyleAlpha(int style, int alpha) {
    }

    public void setColor(int color) {
    }

    public void setStyleColor(int style, int color) {
    }
}
