// Stand-in for the Samsung S-Pen SDK callback, which cannot be had here: only the members the app's files use.
package com.samsung.spensdk.callbacks;

public interface PenEraserListener {
    void onPenTypeChanged(int value);

    void onColorChanged(int value);

    void onEraserWidthChanged(int value);

    void onWidthChanged(int value);

    void onAlphaChanged(int value);

    void onClearAll(boolean value);
}
