/*
 * Lets a canvas be switched on or off and given pen, text and eraser-cursor settings, each in one
 * call.
 */
package com.samsung.spen.canvas;

public interface CanvasSettings {
    void setEnabled(boolean enable);
    boolean isEnabled();

    boolean setPenSetting(int penName, float thickness, int color);
    boolean setTextSetting(int textStyle, float textFontSize, int textColor, String textFormat);
    void setEraserCursorVisible(boolean visibility);
}
