/*
 * Paints one filled dot of a given radius; the brush draws strokes through it.
 */
package app.signature.render;

import android.graphics.Paint;

public interface DotRenderer {
    void drawDot(float x, float y, float radius, Paint paint);
}
