package app.fill;

import android.util.Log;

/**
 * The FillSettings class has information about filling style and color.
 */
public class FillSettings {

    /**
     * Opaque black in ARGB; alpha 0xFF.
     */
    private int color = 0xFF000000;

    /**
     * Sets the color of the filling
     * @param color   An integer value of the color of the filling
     */
    public void setColor(int color) {
        this.color = color;
    }


    /**
     * Only style 0 is accepted. Any other value is logged and rejected, with nothing thrown.
     */
    public boolean isValidFillStyle(int style) {
        if (style != 0) {
            Log.e("SAMMLibrary", "Undefined Filling style: " + style);
            return false;
        }
        return true;
    }

    /**
     * Gets a color of the filling.
     * @return An integer value of the color of the filling
     */
    public int getColor() {
        return color;
    }
}
