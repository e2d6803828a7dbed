/*
 * Renders hover-pointer icons as Drawables in three ways: outlined circles drawn with a Paint on a
 * 100×100 bitmap, stroke previews made by replaying a short stroke through the inherited canvas
 * engine, and PNG icons loaded from app assets or from the library's class-path resources. Stroke
 * previews first turn a StrokeInfo into PenSettingInfo via buildStrokeSettings. Loaded icons are
 * copied into mutable bitmaps so recolorBitmap can swap their white pixels for a chosen colour.
 * The static assetsPath, set through setAssetsPath, is shared by every instance and decides where
 * icons are looked up first. The drawn flag records whether the engine has drawn, so releaseCanvas
 * disposes it only then.
 */
package com.samsung.spen.hover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.samsung.sdraw.CanvasView;
import com.samsung.sdraw.PenSettingInfo;

import app.fill.FillSettings;
import app.fill.SettingTextInfo;
import app.fill.StrokeInfo;
import com.samsung.spen.internal.engine.StyleConverter;

import java.io.IOException;
import java.io.InputStream;

public class HoverPointerCanvas extends CanvasView {

    /**
     * Asset folder prefix shared by all instances; while it is null, setHoverMode skips the app
     * assets and goes straight to the class-path resources.
     */
    private static String assetsPath;

    /**
     * Set once a stroke preview has been rendered through the engine; releaseCanvas calls dispose
     * only when this is true.
     */
    private boolean drawn = false;
    /**
     * Kept for setHoverMode, which opens icons through this context's AssetManager.
     */
    private Context context2 = null;

    public HoverPointerCanvas(Context context) {
        super(context);
        context2 = context;
    }

    public static void setAssetsPath(String path) {
        HoverPointerCanvas.assetsPath = path;
    }

    /**
     * Returns null when canvasOnly is true; otherwise draws a black, anti-aliased circle outline
     * of radius 25 centred in a 100×100 bitmap, using the default stroke width.
     */
    public Drawable createCircleDrawable(boolean canvasOnly) {
        if (canvasOnly == true) {
            return null;
        }

        Bitmap bit = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas();
        c.setBitmap(bit);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        c.drawCircle(50, 50, 25, paint);

        return new BitmapDrawable(getResources(), bit);
    }

    public void releaseCanvas() {
        if (drawn == true) {
            super.dispose();
        }
    }

    /**
     * **************Start of Icon Factory Methods*******************************
     */

    /**
     * applyPenStyle
     *
     * @param info
     * @param multiline
     * @return
     */
    public Drawable createStrokeDrawable(StrokeInfo info, boolean multiline) {
        // Has three paths: multiline renders the built settings through the inherited
        // createCanvasHoverPointerForStroke at 100×100; pen type 4 gets a plain circle outline
        // whose diameter is the pen width; any other type replays a short stroke on this canvas
        // and renders it into a fresh bitmap.
        if (info == null) {
            return null;
        }

        if (multiline == true) { /** Set Max Area Icon **/
            maxSettingsPlaceholderUnused:
            ;
            PenSettingInfo maxSettings = buildStrokeSettings(info);
            Bitmap maxBitmap = createCanvasHoverPointerForStroke(maxSettings, 100, 100);
            Drawable d = new BitmapDrawable(getResources(), maxBitmap);
            return d;
        } else {
            // Width is truncated before halving, so a width of 30.8 gives a circle of radius 15
            // drawn with a 1-pixel outline.
            if (info.getType() == 4) {
                Bitmap bit = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas();
                c.setBitmap(bit);

                float outlineThickness = 1.0f;
                int thickness = (int) info.getWidth();

                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setAntiAlias(true);
                paint.setStrokeWidth(outlineThickness);
                paint.setStyle(Paint.Style.STROKE);

                c.drawCircle(50, 50, thickness / 2.0f, paint);
                Drawable d = new BitmapDrawable(getResources(), bit);
                return d;
            }
            else {

                // After creating pen style, create a bitmap

                this.clearAll(false);

                // Pen settings are applied before any point is sent, so the replayed stroke uses
                // this StrokeInfo's style, width and colour.
                PenSettingInfo dNewPenSettings = buildStrokeSettings(info);
                this.setPenSettingInfo(dNewPenSettings);
                int iconSize = 100;
                float midX = iconSize / 2.0f;
                float midY = iconSize / 2.0f;
                float pressure = 1.0f;

                int hoverMultiGap = 5;
                // Every point sits at the centre (50, 50) with full pressure: one with code 0,
                // five (hoverMultiGap) with code 2, and one with code 1. The stroke therefore
                // collapses to a dot in the pen's style at the middle of the icon.
                this.drawStrokePoint(0, midX, midY, pressure, 1,
                        System.currentTimeMillis(),
                        System.currentTimeMillis());

                for (int i = 0; i < hoverMultiGap; i++) {
                    this.drawStrokePoint(2, midX, midY,
                            pressure, 1, System.currentTimeMillis(),
                            System.currentTimeMillis());
                }

                this.drawStrokePoint(1, midX, midY, pressure, 1,
                        System.currentTimeMillis(),
                        System.currentTimeMillis());

                Bitmap dummyBit = Bitmap.createBitmap(iconSize, iconSize,
                        Bitmap.Config.ARGB_8888);

                // Renders the canvas contents into the new 100×100 bitmap; drawn is set afterwards
                // so releaseCanvas will later dispose the engine.
                onDraw(dummyBit);
                drawn = true;

                Drawable d = new BitmapDrawable(getResources(), dummyBit);
                return d;
            }
        }
    }

    /**
     * Only the null check looks at the text settings: the single-line case returns the text icon
     * loaded by setHoverMode(0), copied into a mutable ARGB_8888 bitmap, and multiline gives no
     * icon.
     */
    public Drawable createPenTypeDrawable(SettingTextInfo info, boolean multiline) {
        if (info == null) {
            return null;
        }

        if (multiline == true) { /** Set Max Area Icon - no icon **/
            return null;
        } else {
            Bitmap bit = setHoverMode(0);
            if (bit == null) {
                return null;
            }

            Bitmap bDest = bit.copy(Bitmap.Config.ARGB_8888, true);

            Drawable d = new BitmapDrawable(getResources(), bDest);
            return d;
        }
    }

    /**
     * Loads the fill icon and copies it into a mutable bitmap, because recolorBitmap writes pixels
     * back with setPixels. It then turns the icon's white pixels into the fill colour while each
     * pixel keeps its alpha.
     */
    public Drawable createFillDrawable(FillSettings info, boolean slim) {
        if (info == null) {
            return null;
        }

        if (slim == true) { /** Set Max Area Icon - no icon **/
            return null;
        }

        Bitmap bit = setHoverMode(1);
        if (bit == null) {
            return null;
        }

        Bitmap bDest = bit.copy(Bitmap.Config.ARGB_8888, true);
        if (bDest == null) {
            return null;
        }

        this.recolorBitmap(bDest, Color.WHITE, info.getColor());

        Drawable d = new BitmapDrawable(getResources(), bDest);
        return d;
    }

    /**
     * Follows the same path as the text icon but uses the picker icon and does no recolouring.
     */
    public Drawable createPickerDrawable(boolean slim) {
        if (slim == true) { /** Set photo icon Icon - no icon **/
            return null;
        } else {
            Bitmap bit = setHoverMode(2);
            if (bit == null) {
                return null;
            }

            Bitmap bDest = bit.copy(Bitmap.Config.ARGB_8888, true);

            Drawable d = new BitmapDrawable(getResources(), bDest);
            return d;
        }
    }

    /**
     * Loads the picker icon and recolours its white pixels using idx as the colour value, so only
     * the low 24 bits of idx matter; for example, idx 0xFF0000 turns them red.
     */
    public Drawable createIndexedDrawable(int idx, boolean slim) {
        if (slim == true) { /** Set photo icon Icon - no icon **/
            return null;
        } else {
            Bitmap bit = setHoverMode(2);
            if (bit == null) {
                return null;
            }

            Bitmap bDest = bit.copy(Bitmap.Config.ARGB_8888, true);
            if (bDest == null) {
                return null;
            }

            this.recolorBitmap(bDest, Color.WHITE, idx);

            Drawable d = new BitmapDrawable(getResources(), bDest);
            return d;
        }
    }

    /**
     * Derives PenSettingInfo from a StrokeInfo. The pen style comes from StyleConverter, and the
     * width is truncated and raised to at least 1. The width is then clamped to 69 for style 4,
     * where it is set as both eraser and plain width, or to 72 as the style width for any other
     * style.
     */
    PenSettingInfo buildStrokeSettings(StrokeInfo info) {
        if (info == null) {
            return null;
        }

        int currentPenId = info.getType();
        float width = info.getWidth();
        int color = info.getColor();
        int type;
        int alpha;

        PenSettingInfo maxSettings = new PenSettingInfo();
        type = StyleConverter.getPenStyle(currentPenId);
        maxSettings.setPenStyle(type);

        int intPenSize = (int)width;
        // Example: a width of 0.6 truncates to 0 and becomes 1; 80.9 becomes 80 and is then
        // clamped to 72, or to 69 for style 4.
        if ((int)width <= 0) {
            intPenSize = 1;
        }
        if (type == 4) {
            maxSettings.setEraserWidth(intPenSize > 69 ? 69 : intPenSize);
            maxSettings.setWidth(
                    (int) intPenSize > 69 ? 69 : (int) intPenSize);
        } else {
            maxSettings.setStyleWidth(type, (int) intPenSize > 72 ? 72 : (int) intPenSize);
        }

        // The top byte of the ARGB colour is the alpha, and the mask undoes sign extension, so
        // 0x80FF0000 yields 128 rather than a negative value. Colour and alpha are set both
        // globally and for this style.
        alpha = (color >> 24) & 0xff;
        maxSettings.setAlpha(alpha);
        maxSettings.setStyleAlpha(type, alpha);
        maxSettings.setColor(color);
        maxSettings.setStyleColor(type, color);

        return maxSettings;
    }

    /**
     * Maps mode 0, 1 and 2 to the text, fill and picker icons; any other mode finds no file and
     * returns null. Returns the decoded bitmap, or null when no stream could be opened.
     */
    private Bitmap setHoverMode(int hoverMode) {
        String iconFileName = null;
        String iconFullPath = null;

        InputStream is = null;

        if (assetsPath != null) {
            String imageDirectory = "sdk_embeded_icon";
            switch (hoverMode) {
                case 0:
                    iconFileName = "hover_pointer_text.png";
                    break;
                case 1:
                    iconFileName = "hover_pointer_filling.png";
                    break;
                case 2:
                    iconFileName = "hover_pointer_picker.png";
                    break;
                default:
                    iconFileName = null;
                    break;
            }

            if (iconFileName != null) {
                iconFullPath = assetsPath + "/" + imageDirectory + "/" + iconFileName;

                try {
                    is = context2.getAssets().open(iconFullPath);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        // fall back to the icons bundled with the library
        if (is == null) {
            // The fallback reads the same file from the class path under assets/sdk_embeded_icon/.
            switch (hoverMode) {
                case 0:
                    iconFileName = "sdk_embeded_icon/hover_pointer_text.png";
                    break;
                case 1:
                    iconFileName = "sdk_embeded_icon/hover_pointer_filling.png";
                    break;
                case 2:
                    iconFileName = "sdk_embeded_icon/hover_pointer_picker.png";
                    break;
                default:
                    break;
            }

            if (iconFileName != null) {
                is = HoverPointerCanvas.class.getClassLoader().getResourceAsStream(
                        "assets/" + iconFileName);
            }
        }

        if (is == null) {
            return null;
        }

        // decodeStream can itself return null for data it cannot decode. The stream is closed
        // either way, and a failure to close is only printed.
        Bitmap bit = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bit;
    }

    /**
     * Recolours d in place: every pixel whose RGB bits equal sourceColor's RGB bits gets
     * destColor's RGB and keeps its own alpha, and the alphas of both colours are ignored.
     * Example: with source white and destination 0xFF00FF00, a pixel of 0x80FFFFFF becomes
     * 0x8000FF00. The bitmap must be mutable, and the method always returns true.
     */
    boolean recolorBitmap(Bitmap d, int sourceColor, int destColor) {
        int sColor = sourceColor & 0x00FFFFFF;
        int dColor = destColor & 0x00FFFFFF;

        int alpha;

        int width = d.getWidth();
        int height = d.getHeight();
        int size = width * height;

        // Holds one int per pixel, so a 100×100 icon needs a buffer of 10,000 entries, read and
        // written back in a single pass.
        int pixel[] = new int[size];

        d.getPixels(pixel, 0, width, 0, 0, width, height);

        for (int i = 0; i < size; i++) {
            int preBit = pixel[i] & 0xFF000000;
            // The signed shift can give a negative alpha, but shifting it back left by 24 restores
            // the same top byte.
            alpha = (preBit >> 24);

            if ((pixel[i] & 0x00FFFFFF) == sColor) {
                pixel[i] = (alpha << 24) | dColor;
            }
        }

        d.setPixels(pixel, 0, width, 0, 0, width, height);

        return true;
    }

    /**
     * **************End of Icon Factory Methods***********************************
     */

}
