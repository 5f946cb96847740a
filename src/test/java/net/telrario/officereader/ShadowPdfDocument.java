/*
 * startPage creates a PageCanvas and wraps it in a real PdfDocument.Page. finishPage files that
 * page's info and canvas in two parallel lists. writeTo replays every finished canvas, in finish
 * order, into a new PDFBox document. Each recorded Op carries the transform, clip and color that
 * held when it was drawn. At write time the clip, alpha, color and transform are applied in turn
 * before the Op emits its own drawing in the coordinates of the original call.
 */
package net.telrario.officereader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host's part for android.graphics.pdf.PdfDocument, whose writer is native (Skia) and absent
 * in Robolectric. A page's canvas records what is drawn on it (text, bitmaps, rects, lines, page
 * fills, with the canvas matrix and rect clips; other shapes are not kept) and writeTo writes the
 * pages with PDFBox: text as real text in a standard font, so PDFTextStripper reads it back.
 * Works in both graphics modes, since the canvas keeps its own matrix and clip.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /**
     * pages and drawn stay parallel: finishPage adds to both, so index i of one matches index i of
     * the other.
     */
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private final List<PageCanvas> drawn = new ArrayList<>();
    /**
     * current is non-null only between startPage and finishPage, so at most one page is open at a
     * time.
     */
    private PdfDocument.Page current;
    private PageCanvas currentCanvas;
    /**
     * Set by close and never cleared; startPage, finishPage and writeTo then throw.
     */
    private boolean closed;

    /**
     * Robolectric runs this in place of the real constructor body, so no native document is made.
     */
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        throwIfClosed();
        if (current != null) {
            throw new IllegalStateException("Previous page not finished!");
        }
        if (pageInfo == null) {
            throw new IllegalArgumentException("page cannot be null");
        }
        currentCanvas = new PageCanvas(pageInfo);
        // Page has no public constructor, so it is built through reflection around the recording
        // canvas and the given info.
        current = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, currentCanvas),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        return current;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        throwIfClosed();
        if (page == null) {
            throw new IllegalArgumentException("page cannot be null");
        }
        // An identity check: only the page returned by the latest startPage can be finished.
        if (page != current) {
            throw new IllegalStateException("invalid page");
        }
        pages.add(page.getInfo());
        drawn.add(currentCanvas);
        current = null;
        currentCanvas = null;
        // The page's own finish runs last, through reflection because it is not public.
        ReflectionHelpers.callInstanceMethod(page, "finish");
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        throwIfClosed();
        if (current != null) {
            throw new IllegalStateException("Current page not finished!");
        }
        if (out == null) {
            throw new IllegalArgumentException("out cannot be null!");
        }
        // The whole PDF is built and saved in memory first, so nothing reaches out if PDFBox
        // fails, and the PDFBox document is closed before the copy.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            for (PageCanvas canvas : drawn) {
                canvas.write(document);
            }
            document.save(bytes);
        }
        bytes.writeTo(out);
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        // A read-only view of the live list, so pages finished later also appear in it.
        return Collections.unmodifiableList(pages);
    }

    @Implementation
    protected void close() {
        closed = true;
        // An open page is dropped without being added to pages or drawn.
        current = null;
    }

    /**
     * Empty, so Robolectric runs no finalizer for this object.
     */
    @Implementation
    protected void finalize() {
    }

    private void throwIfClosed() {
        if (closed) {
            throw new IllegalStateException("document is closed!");
        }
    }

    /** One drawing step, in the page's y-down space: ctm and clip as they were when it was drawn. */
    private abstract static class Op {
        /**
         * ctm maps the drawing call's coordinates to y-down page space, content-rect offset
         * included; clip is already in page space and axis-aligned.
         */
        AffineTransform ctm;
        Rectangle2D clip;
        /**
         * An ARGB color; write skips the op when its alpha is 0.
         */
        int color;

        /**
         * Emits drawing in the call's own coordinates; write has set the clip, color and transform
         * on the stream before this runs.
         */
        abstract void draw(PDDocument document, PDPageContentStream stream) throws IOException;
    }

    /** The page's canvas: keeps its own matrix/clip stack and records the drawing calls. */
    public static class PageCanvas extends Canvas {
        /**
         * The full page size, which write uses for the PDF page box and the y flip.
         */
        private final int width, height;
        /**
         * Moves drawing to the content rect's top-left. With a content rect at left 36 and top 36,
         * a point drawn at (10, 20) lands at (46, 56). setMatrix rebuilds from this, not from
         * identity.
         */
        private final AffineTransform base;
        /**
         * The content rect in page space, and the clip a new canvas starts with.
         */
        private final Rectangle2D baseClip;
        /**
         * Each entry holds a copy of ctm and the clip at save time. ctm is copied because
         * translate, scale and rotate change it in place. The clip is not copied, since clipping
         * replaces it with a new rectangle and never edits it.
         */
        private final ArrayDeque<Object[]> states = new ArrayDeque<>();
        private AffineTransform ctm;
        private Rectangle2D clip;
        private final List<Op> ops = new ArrayList<>();

        PageCanvas(PdfDocument.PageInfo info) {
            width = info.getPageWidth();
            height = info.getPageHeight();
            Rect content = info.getContentRect();
            base = AffineTransform.getTranslateInstance(content.left, content.top);
            baseClip = new Rectangle2D.Float(content.left, content.top, content.width(), content.height());
            ctm = new AffineTransform(base);
            clip = baseClip;
        }

        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }

        /**
         * Returns the count before this save, as Android does: on a fresh canvas it returns 1, the
         * count becomes 2, and restoreToCount(1) undoes it.
         */
        @Override public int save() {
            states.push(new Object[] {new AffineTransform(ctm), clip});
            return states.size();
        }
        @Override public int save(int saveFlags) { return save(); }
        /**
         * No offscreen layer is made: the layer variants only save matrix and clip, and their
         * bounds, paint and alpha have no effect.
         */
        @Override public int saveLayer(RectF bounds, Paint paint) { return save(); }
        @Override public int saveLayer(RectF bounds, Paint paint, int saveFlags) { return save(); }
        @Override public int saveLayer(float l, float t, float r, float b, Paint paint) { return save(); }
        @Override public int saveLayer(float l, float t, float r, float b, Paint paint, int flags) { return save(); }
        @Override public int saveLayerAlpha(RectF bounds, int alpha) { return save(); }
        @Override public int saveLayerAlpha(RectF bounds, int alpha, int flags) { return save(); }
        @Override public int saveLayerAlpha(float l, float t, float r, float b, int alpha) { return save(); }
        @Override public int saveLayerAlpha(float l, float t, float r, float b, int alpha, int flags) { return save(); }

        /**
         * One more than the stack size, so a fresh canvas reports 1.
         */
        @Override public int getSaveCount() { return states.size() + 1; }

        @Override public void restore() {
            if (states.isEmpty()) {
                throw new IllegalStateException("Underflow in restore - more restores than saves");
            }
            Object[] state = states.pop();
            ctm = (AffineTransform) state[0];
            clip = (Rectangle2D) state[1];
        }

        @Override public void restoreToCount(int saveCount) {
            // A count of 1 or more that is at or above the current count restores nothing.
            if (saveCount < 1) {
                throw new IllegalArgumentException("Underflow in restoreToCount - more restores than saves");
            }
            while (getSaveCount() > saveCount) {
                restore();
            }
        }

        /**
         * AffineTransform appends each of these on the input side, so the new step applies to
         * coordinates before the existing ctm, like Android's pre-concatenation.
         */
        @Override public void translate(float dx, float dy) { ctm.translate(dx, dy); }
        @Override public void scale(float sx, float sy) { ctm.scale(sx, sy); }
        @Override public void rotate(float degrees) { ctm.rotate(Math.toRadians(degrees)); }
        /**
         * A null matrix leaves ctm as it is, so setMatrix(null) resets to base.
         */
        @Override public void concat(Matrix matrix) { if (matrix != null) ctm.concatenate(toAffine(matrix)); }

        @Override public void setMatrix(Matrix matrix) {
            ctm = new AffineTransform(base);
            concat(matrix);
        }

        /**
         * Reports the full ctm, base offset included, reordered from AffineTransform's array order
         * into Matrix's row-major 3x3.
         */
        @Override public void getMatrix(Matrix out) {
            double[] m = new double[6];
            ctm.getMatrix(m);
            out.setValues(new float[] {(float) m[0], (float) m[2], (float) m[4],
                    (float) m[1], (float) m[3], (float) m[5], 0, 0, 1});
        }

        @Override public boolean clipRect(float left, float top, float right, float bottom) {
            Rectangle2D local = new Rectangle2D.Float(left, top, right - left, bottom - top);
            // The clip is kept as page-space bounds, so a rotated clip rect widens to its bounding
            // box. Under a base shift of 36, clipRect(0, 0, 100, 50) gives (36, 36) to (136, 86),
            // which is then intersected with the old clip.
            clip = clip.createIntersection(ctm.createTransformedShape(local).getBounds2D());
            return !clip.isEmpty();
        }
        @Override public boolean clipRect(int left, int top, int right, int bottom) {
            return clipRect((float) left, (float) top, (float) right, (float) bottom);
        }
        @Override public boolean clipRect(Rect r) { return clipRect(r.left, r.top, r.right, r.bottom); }
        @Override public boolean clipRect(RectF r) { return clipRect(r.left, r.top, r.right, r.bottom); }
        /** Only Op.INTERSECT narrows the clip; the other ops leave it as it is. */
        @Override public boolean clipRect(float l, float t, float r, float b, Region.Op op) {
            // DIFFERENCE, UNION and the other non-intersect ops only report whether the current
            // clip is non-empty.
            return op == Region.Op.INTERSECT ? clipRect(l, t, r, b) : !clip.isEmpty();
        }
        @Override public boolean clipRect(Rect r, Region.Op op) { return clipRect(r.left, r.top, r.right, r.bottom, op); }
        @Override public boolean clipRect(RectF r, Region.Op op) { return clipRect(r.left, r.top, r.right, r.bottom, op); }

        @Override public boolean getClipBounds(Rect bounds) {
            Rectangle2D local;
            try {
                // Maps the page-space clip back into the current drawing coordinates and rounds
                // outward; a transform that cannot be inverted, such as a scale of 0, gives an
                // empty rectangle at the origin.
                local = ctm.createInverse().createTransformedShape(clip).getBounds2D();
            } catch (NoninvertibleTransformException e) {
                local = new Rectangle2D.Float();
            }
            if (bounds != null) {
                bounds.set((int) Math.floor(local.getMinX()), (int) Math.floor(local.getMinY()),
                        (int) Math.ceil(local.getMaxX()), (int) Math.ceil(local.getMaxY()));
            }
            return !clip.isEmpty();
        }

        @Override public boolean quickReject(float left, float top, float right, float bottom) {
            Rectangle2D local = new Rectangle2D.Float(left, top, right - left, bottom - top);
            // Compares the transformed bounding box with the clip, so a shape whose box touches
            // the clip is kept even where its exact outline would miss.
            return !ctm.createTransformedShape(local).getBounds2D().intersects(clip);
        }
        @Override public boolean quickReject(RectF r) { return quickReject(r.left, r.top, r.right, r.bottom); }

        // ---- text

        @Override public void drawText(String text, float x, float y, Paint paint) {
            addText(text, x, y, paint);
        }
        @Override public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            addText(text.substring(start, end), x, y, paint);
        }
        @Override public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            addText(new String(text, index, count), x, y, paint);
        }
        @Override public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            addText(text.subSequence(start, end).toString(), x, y, paint);
        }
        @Override public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount,
                                          float x, float y, boolean isRtl, Paint paint) {
            addText(new String(text, index, count), x, y, paint);
        }
        @Override public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd,
                                          float x, float y, boolean isRtl, Paint paint) {
            addText(text.subSequence(start, end).toString(), x, y, paint);
        }

        private void addText(String text, float x, float y, Paint paint) {
            if (text.isEmpty()) {
                return;
            }
            // The measured width sets the alignment shift and the width of the clip test box.
            float width = paint.measureText(text);
            // The baseline point is moved to the line's left end: with a width of 40 and x = 100,
            // CENTER starts at 80 and RIGHT at 60.
            if (paint.getTextAlign() == Paint.Align.CENTER) {
                x -= width / 2;
            } else if (paint.getTextAlign() == Paint.Align.RIGHT) {
                x -= width;
            }
            // A line outside the clip is not kept: a layout drawn whole under a one-line clip
            // leaves only that line, as on a device.
            Rectangle2D box = ctm.createTransformedShape(new Rectangle2D.Float(x, y - 1, Math.max(width, 1), 1))
                    .getBounds2D();
            // The test box is one unit high, ends at the baseline and is at least one unit wide,
            // so the baseline's position decides whether a line is kept, not the glyph height.
            if (!box.intersects(clip)) {
                return;
            }
            Typeface typeface = paint.getTypeface();
            // Bold comes from fake-bold paint or a bold typeface; italic and other styles are not
            // carried over.
            boolean bold = paint.isFakeBoldText() || (typeface != null && typeface.isBold());
            // Only Typeface.MONOSPACE maps to Courier; every other typeface, null included, maps
            // to Helvetica.
            PDType1Font font = Typeface.MONOSPACE.equals(typeface)
                    ? (bold ? PDType1Font.COURIER_BOLD : PDType1Font.COURIER)
                    : (bold ? PDType1Font.HELVETICA_BOLD : PDType1Font.HELVETICA);
            float size = paint.getTextSize();
            // x was changed above, so the anonymous Op needs final copies of the coordinates.
            float fx = x, fy = y;
            add(new Op() {
                @Override void draw(PDDocument document, PDPageContentStream stream) throws IOException {
                    stream.beginText();
                    stream.setFont(font, size);
                    // The page space is y-down, so the glyphs are flipped back upright.
                    stream.setTextMatrix(new org.apache.pdfbox.util.Matrix(1, 0, 0, -1, fx, fy));
                    stream.showText(encodable(font, text));
                    stream.endText();
                }
            }, paint.getColor());
        }

        /**
         * Tries each character alone against the font's encoding and puts a space for any
         * whitespace it cannot encode and '?' for anything else. The output has one character per
         * input character, and showText gets no character the font cannot encode.
         */
        private static String encodable(PDType1Font font, String text) {
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                try {
                    font.encode(String.valueOf(c));
                    out.append(c);
                } catch (IllegalArgumentException | IOException e) {
                    out.append(Character.isWhitespace(c) ? ' ' : '?');
                }
            }
            return out.toString();
        }

        // ---- bitmaps

        @Override public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            // The destination is the bitmap's own size placed at (left, top).
            addBitmap(bitmap, null, new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight()), null);
        }
        @Override public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            // The destination is the bitmap's own bounds; the matrix is added to this op's
            // transform below.
            addBitmap(bitmap, null, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), matrix);
        }
        @Override public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
            addBitmap(bitmap, src, dst, null);
        }
        @Override public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            addBitmap(bitmap, src, new RectF(dst), null);
        }

        private void addBitmap(Bitmap bitmap, Rect src, RectF dst, Matrix matrix) {
            // A null source means the whole bitmap.
            Rect from = src != null ? src : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            int w = from.width(), h = from.height();
            // An empty source or destination records nothing.
            if (w <= 0 || h <= 0 || dst.isEmpty()) {
                return;
            }
            // The pixels are copied now: the callers recycle their bitmaps right after drawing.
            int[] pixels = new int[w * h];
            // getPixels fills the array with ARGB ints, row by row at stride w, which setRGB reads
            // in the same layout.
            bitmap.getPixels(pixels, 0, w, from.left, from.top, w, h);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, w, h, pixels, 0, w);
            Op op = new Op() {
                @Override void draw(PDDocument document, PDPageContentStream stream) throws IOException {
                    // PDF draws an image into the unit square with y up, so the height is scaled
                    // by -dst.height() from dst.bottom. For dst (10, 20, 110, 70) the origin is
                    // (10, 70) and unit y 1 maps to 20, the top, so the first pixel row is on top.
                    stream.drawImage(LosslessFactory.createFromImage(document, image),
                            new org.apache.pdfbox.util.Matrix(dst.width(), 0, 0, -dst.height(),
                                    dst.left, dst.bottom));
                }
            };
            // The paint is ignored for bitmaps; opaque black only keeps the op past write's alpha
            // check and never tints the image.
            add(op, Color.BLACK);
            if (matrix != null) {
                // The matrix is added after add copied the canvas ctm, so it applies to the bitmap
                // before the canvas transform and changes this op alone.
                op.ctm.concatenate(toAffine(matrix));
            }
        }

        // ---- shapes

        @Override public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            // Style and stroke width are read now because the caller may change the Paint later.
            // Any style but STROKE fills, so FILL_AND_STROKE fills without a stroke.
            Paint.Style style = paint.getStyle();
            float stroke = paint.getStrokeWidth();
            add(new Op() {
                @Override void draw(PDDocument document, PDPageContentStream stream) throws IOException {
                    stream.addRect(left, top, right - left, bottom - top);
                    if (style == Paint.Style.STROKE) {
                        stream.setLineWidth(stroke);
                        stream.stroke();
                    } else {
                        stream.fill();
                    }
                }
            }, paint.getColor());
        }
        @Override public void drawRect(RectF r, Paint paint) { drawRect(r.left, r.top, r.right, r.bottom, paint); }
        @Override public void drawRect(Rect r, Paint paint) { drawRect(r.left, r.top, r.right, r.bottom, paint); }

        @Override public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            drawLines(new float[] {startX, startY, stopX, stopY}, 0, 4, paint);
        }
        @Override public void drawLines(float[] pts, Paint paint) { drawLines(pts, 0, pts.length, paint); }
        @Override public void drawLines(float[] pts, int offset, int count, Paint paint) {
            // Copies the range now. Each four values make one segment, and a trailing group
            // shorter than four is skipped by the loop condition.
            float[] points = java.util.Arrays.copyOfRange(pts, offset, offset + count);
            float stroke = paint.getStrokeWidth();
            add(new Op() {
                @Override void draw(PDDocument document, PDPageContentStream stream) throws IOException {
                    stream.setLineWidth(stroke);
                    for (int i = 0; i + 3 < points.length; i += 4) {
                        stream.moveTo(points[i], points[i + 1]);
                        stream.lineTo(points[i + 2], points[i + 3]);
                    }
                    stream.stroke();
                }
            }, paint.getColor());
        }

        @Override public void drawPaint(Paint paint) { drawColor(paint.getColor()); }
        @Override public void drawColor(int color) {
            Rectangle2D area = clip;
            add(new Op() {
                @Override void draw(PDDocument document, PDPageContentStream stream) throws IOException {
                    stream.addRect((float) area.getX(), (float) area.getY(),
                            (float) area.getWidth(), (float) area.getHeight());
                    stream.fill();
                }
            }, color);
            ops.get(ops.size() - 1).ctm = new AffineTransform();
        }
        /**
         * The blend mode is ignored; this is a plain fill.
         */
        @Override public void drawColor(int color, PorterDuff.Mode mode) { drawColor(color); }
        @Override public void drawRGB(int r, int g, int b) { drawColor(Color.rgb(r, g, b)); }
        @Override public void drawARGB(int a, int r, int g, int b) { drawColor(Color.argb(a, r, g, b)); }

        private void add(Op op, int color) {
            // ctm is copied because the canvas keeps changing its own, while clip is shared since
            // it is only ever replaced.
            op.ctm = new AffineTransform(ctm);
            op.clip = clip;
            op.color = color;
            ops.add(op);
        }

        private static AffineTransform toAffine(Matrix matrix) {
            float[] v = new float[9];
            matrix.getValues(v);
            // AffineTransform's constructor takes scaleX, skewY, skewX, scaleY, transX and transY,
            // in that order.
            return new AffineTransform(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y], v[Matrix.MSKEW_X],
                    v[Matrix.MSCALE_Y], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]);
        }

        void write(PDDocument document) throws IOException {
            // One page unit becomes one PDF point, so the PDF page has the PageInfo's width and
            // height.
            PDPage page = new PDPage(new PDRectangle(width, height));
            document.addPage(page);
            try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
                // Turns PDF's y-up space into the canvas' y-down one.
                stream.transform(new org.apache.pdfbox.util.Matrix(1, 0, 0, -1, 0, height));
                for (Op op : ops) {
                    // Ops that are fully transparent or whose clip was empty when they were drawn
                    // write nothing.
                    if (Color.alpha(op.color) == 0 || op.clip.isEmpty()) {
                        continue;
                    }
                    // Each op runs inside its own save and restore, so its clip, alpha, color and
                    // transform do not carry over to the next op.
                    stream.saveGraphicsState();
                    // The clip is set before the op's transform, so it applies in page space,
                    // where it was recorded.
                    stream.addRect((float) op.clip.getX(), (float) op.clip.getY(),
                            (float) op.clip.getWidth(), (float) op.clip.getHeight());
                    stream.clip();
                    // A partial alpha is applied to fills and strokes through an extended graphics
                    // state; alpha 255 needs none.
                    if (Color.alpha(op.color) < 255) {
                        PDExtendedGraphicsState state = new PDExtendedGraphicsState();
                        state.setNonStrokingAlphaConstant(Color.alpha(op.color) / 255f);
                        state.setStrokingAlphaConstant(Color.alpha(op.color) / 255f);
                        stream.setGraphicsStateParameters(state);
                    }
                    // Only the RGB bits go into the color; the alpha has been handled above.
                    java.awt.Color color = new java.awt.Color(op.color & 0xFFFFFF);
                    stream.setNonStrokingColor(color);
                    stream.setStrokingColor(color);
                    // The transform comes last, so draw works in the coordinates of the original
                    // canvas call.
                    stream.transform(new org.apache.pdfbox.util.Matrix(op.ctm));
                    op.draw(document, stream);
                    stream.restoreGraphicsState();
                }
            }
        }
    }
}
