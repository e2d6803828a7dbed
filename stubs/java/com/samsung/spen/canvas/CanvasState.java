// Stand-in for the Samsung S-Pen SDK canvas state, which cannot be had here: only the members the app's files use.
package com.samsung.spen.canvas;

public interface CanvasState {
    // isMovingMode, getCanvasMode and isColorPickerMode are here because CanvasApi overrides them.
    default boolean isMovingMode() {
        return false;
    }

    default int getCanvasMode() {
        return 0;
    }

    default boolean isColorPickerMode() {
        return false;
    }

    default boolean isEraserMode() {
        return false;
    }

    default boolean isPickerMode() {
        return false;
    }

    default int getPenType() {
        return 0;
    }

    default boolean isActive() {
        return false;
    }

    default int getMode() {
        return 0;
    }

    default boolean isLocked() {
        return false;
    }
}
