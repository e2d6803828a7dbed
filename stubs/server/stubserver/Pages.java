// Stand-in for the document-signing service (see SigningService): renders a document's PDF pages
// to PNG with PDFBox and draws each signed signer's signature image at its visible position.
package stubserver;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import validatedid.android.DTOs.VisibleDTO;

/**
 * Page units are PDF points from the top-left corner, pages numbered from 1; pages render at 72 DPI
 * so one point is one pixel.
 */
final class Pages {

    /** A signature image to draw at a visible position. */
    static final class Stamp {
        final VisibleDTO visible;
        final String pngBase64;

        Stamp(VisibleDTO visible, String pngBase64) {
            this.visible = visible;
            this.pngBase64 = pngBase64;
        }
    }

    static int count(String pdfBase64) throws IOException {
        try (PDDocument pdf = Loader.loadPDF(Base64.getDecoder().decode(pdfBase64))) {
            return pdf.getNumberOfPages();
        }
    }

    /** Pages first..last (1-based, inclusive) as Base64 PNGs, scaled to width when width > 0. */
    static List<String> render(String pdfBase64, int first, int last, List<Stamp> stamps, int width) throws IOException {
        List<String> pages = new ArrayList<>();
        try (PDDocument pdf = Loader.loadPDF(Base64.getDecoder().decode(pdfBase64))) {
            PDFRenderer renderer = new PDFRenderer(pdf);
            for (int page = first; page <= Math.min(last, pdf.getNumberOfPages()); page++) {
                BufferedImage image = renderer.renderImageWithDPI(page - 1, 72);
                Graphics2D g = image.createGraphics();
                for (Stamp stamp : stamps) {
                    if (stamp.visible != null && stamp.visible.Page == page && stamp.pngBase64 != null) {
                        BufferedImage signature = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(stamp.pngBase64)));
                        g.drawImage(signature, stamp.visible.PosX, stamp.visible.PosY, stamp.visible.SizeX, stamp.visible.SizeY, null);
                    }
                }
                g.dispose();
                if (width > 0) {
                    BufferedImage scaled = new BufferedImage(width, image.getHeight() * width / image.getWidth(), BufferedImage.TYPE_INT_RGB);
                    Graphics2D s = scaled.createGraphics();
                    s.drawImage(image, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
                    s.dispose();
                    image = scaled;
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                pages.add(Base64.getEncoder().encodeToString(png.toByteArray()));
            }
        }
        return pages;
    }

    private Pages() {
    }
}
