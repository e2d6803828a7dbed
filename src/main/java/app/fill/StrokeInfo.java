/*
 * Mutable pen settings that start as style 0, opaque black and width 1; each setter stores its
 * argument as given, with no range or style check, so callers must pass values the drawing code
 * accepts.
 */
package app.fill;

/**
 * The StrokeInfo class has information about the pen: stroke style, color and width.
 */
public class StrokeInfo {

    /**
     * Stroke style; 4 is the eraser.
     */
    private int type = 0;

    /**
     * Opaque black in ARGB; alpha 0xFF.
     */
    private int color = 0xFF000000;

    private float width = 1f;

    public void setStrokeStyle(int style) {
        this.type = style;
    }

    public int getType() {
        return type;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }
}
