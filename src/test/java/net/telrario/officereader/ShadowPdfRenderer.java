/*
 * Stands in for PdfRenderer under Robolectric. The constructor reads the whole descriptor into
 * memory and parses it with PDFBox. The page count, page sizes and drawing all come from that
 * parsed document, and drawing goes through Java2D. The renderer owns the document and the
 * descriptor. Each Page shadow holds a back reference, so it can draw from the renderer's document
 * and clear the renderer's open-page flag when closed. Calls must keep the platform's order: at
 * most one page open, that page closed before another openPage or close(), and nothing after
 * close().
 */
package net.telrario.officereader;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * The host's part for android.graphics.pdf.PdfRenderer, whose PDFium engine is native and absent
 * in Robolectric: the file is opened with PDFBox, which gives the page count and sizes (points)
 * and draws a page into the Bitmap (its pixels are set, in both graphics modes).
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    /**
     * The platform object this shadow backs; openPage passes it as the outer instance of every
     * Page it builds.
     */
    @RealObject
    private PdfRenderer realRenderer;
    /**
     * Kept only so close() can close it once the document is released.
     */
    private ParcelFileDescriptor input;
    /**
     * A null value marks the renderer as closed, which is what throwIfClosed tests.
     */
    private PDDocument document;
    /**
     * Set by openPage and cleared by ShadowPage.close; it enforces the one-open-page rule in
     * openPage and close().
     */
    private boolean pageOpen;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // Rejected before any reading, so a null descriptor fails with NullPointerException and
        // its message, not inside the channel code.
        if (input == null) {
            throw new NullPointerException("input cannot be null");
        }
        this.input = input;
        // Read from the start without closing the descriptor: it stays the caller's until close().
        FileChannel channel = new FileInputStream(input.getFileDescriptor()).getChannel();
        // Collects every byte of the file, so the parsed document no longer depends on the
        // descriptor.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);
        // Positional reads start at offset 0 whatever the descriptor's current position. Each pass
        // appends buffer.position() bytes and advances by that much, until read returns 0 or -1.
        // For example, a 150 KB file is read as 64, 64 and 22 KB, then -1.
        for (long position = 0; channel.read(buffer, position) > 0; position += buffer.position(), buffer.clear()) {
            bytes.write(buffer.array(), 0, buffer.position());
        }
        // InvalidPasswordException is itself an IOException, so it must be caught first. A locked
        // file then gives SecurityException, and every other parse failure gives the generic
        // IOException.
        try {
            document = PDDocument.load(bytes.toByteArray());
        } catch (InvalidPasswordException e) {
            throw new SecurityException("password required or incorrect password");
        } catch (IOException e) {
            throw new IOException("file not in PDF format or corrupted");
        }
    }

    @Implementation
    protected int getPageCount() {
        throwIfClosed();
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        throwIfClosed();
        // Only one page may be open at a time; the caller must close the current page first.
        if (pageOpen) {
            throw new IllegalStateException("Current page not closed");
        }
        // Valid indexes run from 0 to count - 1.
        if (index < 0 || index >= document.getNumberOfPages()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        // Builds a real Page through its hidden (outer renderer, index) constructor. ShadowPage's
        // constructor does nothing, so its fields are filled in right after.
        PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
        ShadowPage shadow = Shadow.extract(page);
        shadow.renderer = this;
        shadow.index = index;
        PDPage source = document.getPage(index);
        // Sizes are crop-box points, and a rotation of 90 or 270 swaps them. For example, a
        // 612×792 box rotated 90 gives width 792 and height 612. Math.round turns 595.28 into 595.
        PDRectangle box = source.getCropBox();
        boolean turned = source.getRotation() % 180 != 0;
        shadow.width = Math.round(turned ? box.getHeight() : box.getWidth());
        shadow.height = Math.round(turned ? box.getWidth() : box.getHeight());
        // Set only after every check and setup step has passed, so a failed openPage leaves no
        // page counted as open.
        pageOpen = true;
        return page;
    }

    @Implementation
    protected void close() {
        throwIfClosed();
        if (pageOpen) {
            throw new IllegalStateException("Current page not closed");
        }
        try {
            document.close();
            input.close();
        } catch (IOException ignored) {
            // Closing is quiet, as on a device.
        }
        // Cleared even when closing threw, so the renderer still counts as closed afterwards.
        document = null;
    }

    /**
     * Left empty: the shadow holds no native handle to release.
     */
    @Implementation
    protected void finalize() {
    }

    private void throwIfClosed() {
        if (document == null) {
            throw new IllegalStateException("Already closed");
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private ShadowPdfRenderer renderer;
        /**
         * Page size in points, as filled in by openPage; render uses it to scale the page to the
         * clip.
         */
        private int index, width, height;
        private boolean closed;

        /**
         * Intentionally empty; openPage sets renderer, index, width and height once the Page
         * exists.
         */
        @Implementation
        protected void __constructor__(PdfRenderer outer, int index) {
        }

        @Implementation protected int getIndex() { return index; }
        @Implementation protected int getWidth() { return width; }
        @Implementation protected int getHeight() { return height; }

        /**
         * Draws the page over the bitmap's pixels: scaled to fill destClip (or the bitmap) when
         * transform is null, else placed by transform (page points to bitmap pixels).
         */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            if (closed) {
                throw new IllegalStateException("Already closed");
            }
            // Only ARGB_8888 bitmaps are drawn into; every other pixel format is refused.
            if (destination.getConfig() != Bitmap.Config.ARGB_8888) {
                throw new IllegalArgumentException("Unsupported pixel format");
            }
            int w = destination.getWidth(), h = destination.getHeight();
            // A null clip means the whole bitmap. A given clip must lie fully inside it, or the
            // method throws.
            Rect clip = destClip != null ? destClip : new Rect(0, 0, w, h);
            if (clip.left < 0 || clip.top < 0 || clip.right > w || clip.bottom > h) {
                throw new IllegalArgumentException("destBounds not in destination");
            }
            if (transform != null && !transform.isAffine()) {
                throw new IllegalArgumentException("transform not affine");
            }
            if (renderMode != PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
                    && renderMode != PdfRenderer.Page.RENDER_MODE_FOR_PRINT) {
                throw new IllegalArgumentException("Unsupported render mode");
            }
            AffineTransform place;
            // Without a transform, the page is stretched to fill the clip. For example, a 612×792
            // page in clip (0,0,306,396) is translated to (0,0) and scaled by 0.5 on both axes.
            if (transform == null) {
                place = AffineTransform.getTranslateInstance(clip.left, clip.top);
                place.scale((double) clip.width() / width, (double) clip.height() / height);
            } else {
                // Android's row-major 3×3 values map to AffineTransform's (m00, m10, m01, m11,
                // m02, m12) order, which is scaleX, skewY, skewX, scaleY, transX, transY.
                float[] v = new float[9];
                transform.getValues(v);
                place = new AffineTransform(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y], v[Matrix.MSKEW_X],
                        v[Matrix.MSCALE_Y], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]);
            }
            // The longer column vector of the placement gives the largest stretch in pixels per
            // point. Rendering at that scale gives the image enough pixels, since PDFBox's scale 1
            // is 72 dpi.
            float scale = (float) Math.max(Math.hypot(place.getScaleX(), place.getShearY()),
                    Math.hypot(place.getShearX(), place.getScaleY()));
            try {
                BufferedImage page = new PDFRenderer(renderer.document).renderImage(index, scale, ImageType.ARGB);
                // The bitmap's current pixels are copied into the Java2D image first, so the page
                // is drawn over them rather than replacing them.
                int[] pixels = new int[w * h];
                destination.getPixels(pixels, 0, w, 0, 0, w, h);
                BufferedImage target = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                target.setRGB(0, 0, w, h, pixels, 0, w);
                Graphics2D g = target.createGraphics();
                g.setClip(clip.left, clip.top, clip.width(), clip.height());
                // The rendered image is already enlarged by scale, so that factor is divided back
                // out. For example, at scale 2 a 1224×1584 image lands on 612×792 units of the
                // original placement.
                place.scale(1 / scale, 1 / scale);
                g.drawImage(page, place, null);
                g.dispose();
                // The drawn pixels are copied back into the Android bitmap, row stride w.
                target.getRGB(0, 0, w, h, pixels, 0, w);
                destination.setPixels(pixels, 0, w, 0, 0, w, h);
            } catch (IOException e) {
                // render declares no checked exception, so PDFBox failures surface as
                // IllegalStateException.
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected void close() {
            // A second close throws, as the platform does.
            if (closed) {
                throw new IllegalStateException("Already closed");
            }
            closed = true;
            // Frees the renderer for the next openPage or for its own close().
            renderer.pageOpen = false;
        }

        @Implementation
        protected void finalize() {
        }
    }
}
