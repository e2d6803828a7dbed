/*
 * Replaces PdfRenderer's native calls under Robolectric with PDFBox, so the app's page rendering
 * also runs in host tests. The renderer's constructor loads the whole PDF into a single
 * PDDocument. openPage builds a real Page and hands its shadow that shared document and the page
 * index; the page shadow then measures and draws from it. Only the renderer's close releases the
 * document, and closing a page does nothing.
 */
package validatedid.android;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The host's part of PdfRenderer, whose pdfium library Robolectric does not carry: PDFBox reads
 * the document and renders its pages into the app's bitmaps.
 */
@Implements(PdfRenderer.class)
public class PdfBoxRenderer {
    /**
     * The app's renderer instance, passed to the Page constructor so that each page belongs to it
     * as it would on a device.
     */
    @RealObject
    private PdfRenderer real;
    private PDDocument document;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // All bytes are read at construction, so the page count and the pages come from memory and
        // the descriptor is not read again.
        document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // The Page constructor is called reflectively because it is not public. Its shadowed
        // constructor does nothing, so open must follow to give the page its document and index.
        PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
        ((PageShadow) Shadow.extract(page)).open(document, index);
        return page;
    }

    @Implementation
    protected void close() throws IOException {
        document.close();
    }

    @Implements(PdfRenderer.Page.class)
    public static class PageShadow {
        /**
         * Set only by open and null until then, so width, height and render all depend on openPage
         * having run.
         */
        private PDDocument document;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        void open(PDDocument document, int index) {
            this.document = document;
            this.index = index;
        }

        /**
         * The media box is in PDF points; Service.pdf pages therefore report 300 by 400 after the
         * int truncation.
         */
        private PDRectangle box() {
            return document.getPage(index).getMediaBox();
        }

        @Implementation
        protected int getWidth() {
            return (int) box().getWidth();
        }

        @Implementation
        protected int getHeight() {
            return (int) box().getHeight();
        }

        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int renderMode) throws IOException {
            // The scale is the bitmap width over the page width, so a 300-point page drawn into a
            // 600-pixel bitmap renders at 2x. The clip, transform and renderMode arguments are not
            // used.
            BufferedImage image = new org.apache.pdfbox.rendering.PDFRenderer(document)
                    .renderImage(index, destination.getWidth() / box().getWidth(), org.apache.pdfbox.rendering.ImageType.ARGB);
            // Only the overlap of image and bitmap is copied, so a larger image is cropped rather
            // than written past the bitmap's edge.
            int width = Math.min(image.getWidth(), destination.getWidth());
            int height = Math.min(image.getHeight(), destination.getHeight());
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            destination.setPixels(pixels, 0, width, 0, 0, width, height);
        }

        /**
         * Nothing to release here, because the document belongs to the renderer shadow.
         */
        @Implementation
        protected void close() {
        }
    }
}
