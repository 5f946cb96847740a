// Stand-in for PDFium's native core (PDFium can't run in the JVM): opens, renders, reads text and writes PDFs with Apache PDFBox.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.pdmodel.interactive.form.PDChoice;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

public class PdfiumCore {

    /** Work on an opened text page; gets the page and text page handles. */
    public interface TextPageOperation<R> {
        R run(long pagePtr, long textPtr);
    }

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** Native handles stand for these objects: pages and text pages. */
    private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();
    /**
     * Handles are counters starting at 1 and serve as keys into HANDLES, unlike the native
     * pointers that PDFium hands out. 0 is never issued, so openText returns 0 to mean failure.
     */
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    private static final class PageHandle {
        final PdfDocument doc;
        final int index;

        PageHandle(PdfDocument doc, int index) {
            this.doc = doc;
            this.index = index;
        }
    }

    /** The text of a page, one box per char in top-left page space (points). */
    private static final class TextPage {
        final PageHandle page;
        final StringBuilder text = new StringBuilder();
        final List<RectF> boxes = new ArrayList<>();
        final List<RectF> looseBoxes = new ArrayList<>();
        List<RectF> lastRects = new ArrayList<>();

        TextPage(PageHandle page) {
            this.page = page;
        }

        void add(String s, RectF box, RectF loose) {
            for (int i = 0; i < s.length(); i++) {
                text.append(s.charAt(i));
                boxes.add(box);
                looseBoxes.add(loose);
            }
        }
    }

    public PdfiumCore(Context context) {
    }

    private static long register(Object o) {
        long h = NEXT_HANDLE.getAndIncrement();
        HANDLES.put(h, o);
        return h;
    }

    private static TextPage textPage(long textPtr) {
        Object o = HANDLES.get(textPtr);
        return o instanceof TextPage ? (TextPage) o : null;
    }

    private static PageHandle pageHandle(Long pagePtr) {
        Object o = pagePtr == null ? null : HANDLES.get(pagePtr);
        if (o instanceof TextPage) return ((TextPage) o).page;
        return o instanceof PageHandle ? (PageHandle) o : null;
    }

    // ---- documents ----

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return newDocument(fd, null);
    }

    /** Like PDFium, the document owns the descriptor from here on: closeDocument closes it. */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        // The stream is left open on purpose: closing it would close the descriptor, which is closed with the document.
        FileInputStream in = new FileInputStream(fd.getFileDescriptor());
        FileChannel channel = in.getChannel();
        channel.position(0);
        byte[] bytes = readAll(in);
        PdfDocument document = newDocument(bytes, password);
        document.parcelFileDescriptor = fd;
        return document;
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        try {
            PDDocument document = PDDocument.load(data, password == null ? "" : password);
            return new PdfDocument(document);
        } catch (InvalidPasswordException e) {
            throw new PdfPasswordException(e.getMessage());
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public void closeDocument(PdfDocument doc) {
        synchronized (doc) {
            for (Long h : doc.handles) HANDLES.remove(h);
            doc.handles.clear();
            doc.mNativePagesPtr.clear();
            doc.mNativeTextPtr.clear();
            if (doc.document != null) {
                try {
                    doc.document.close();
                } catch (IOException ignored) {
                }
                doc.document = null;
            }
            if (doc.parcelFileDescriptor != null) {
                try {
                    doc.parcelFileDescriptor.close();
                } catch (IOException ignored) {
                }
                doc.parcelFileDescriptor = null;
            }
        }
    }

    public int getPageCount(PdfDocument doc) {
        synchronized (doc) {
            return doc.document == null ? 0 : doc.document.getNumberOfPages();
        }
    }

    public boolean canEditAnnotations(PdfDocument doc) {
        synchronized (doc) {
            return doc.document != null && doc.document.getCurrentAccessPermission().canModifyAnnotations();
        }
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        PdfDocument.Meta meta = new PdfDocument.Meta();
        synchronized (doc) {
            if (doc.document == null) return meta;
            PDDocumentInformation info = doc.document.getDocumentInformation();
            meta.title = info.getTitle();
            meta.author = info.getAuthor();
            meta.subject = info.getSubject();
            meta.keywords = info.getKeywords();
            meta.creator = info.getCreator();
            meta.producer = info.getProducer();
            meta.creationDate = pdfDate(info.getCreationDate());
            meta.modDate = pdfDate(info.getModificationDate());
        }
        return meta;
    }

    /** Formats a date the way PDF dates are written (D:YYYYMMDDHHmmSS). */
    private static String pdfDate(Calendar c) {
        if (c == null) return null;
        // PDFium returns the Info date string as the file stores it. This rebuilds the string from
        // PDFBox's parsed calendar without a time-zone suffix, so any offset is dropped.
        // Calendar.MONTH is zero-based, hence the +1: month 0 is written as 01.
        return String.format(Locale.US, "D:%04d%02d%02d%02d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        List<PdfDocument.Bookmark> result = new ArrayList<>();
        synchronized (doc) {
            if (doc.document == null) return result;
            PDDocumentOutline outline = doc.document.getDocumentCatalog().getDocumentOutline();
            if (outline != null) collectBookmarks(doc.document, outline, result, 0);
        }
        return result;
    }

    private void collectBookmarks(PDDocument document, PDOutlineNode node, List<PdfDocument.Bookmark> out, int depth) {
        // Outline levels deeper than 64 are dropped, which PDFium does not do. The cap bounds the
        // recursion on very deep outline trees.
        if (depth > 64) return;
        for (PDOutlineItem item : node.children()) {
            PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark();
            bookmark.title = item.getTitle();
            try {
                PDDestination dest = item.getDestination();
                if (dest == null && item.getAction() instanceof PDActionGoTo) {
                    dest = ((PDActionGoTo) item.getAction()).getDestination();
                }
                bookmark.pageIdx = destPage(document, dest);
            } catch (IOException ignored) {
            }
            collectBookmarks(document, item, bookmark.children, depth + 1);
            out.add(bookmark);
        }
    }

    private static int destPage(PDDocument document, PDDestination dest) throws IOException {
        if (dest instanceof org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination) {
            dest = document.getDocumentCatalog().findNamedDestinationPage(
                    (org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination) dest);
        }
        if (dest instanceof PDPageDestination) {
            PDPageDestination pd = (PDPageDestination) dest;
            int n = pd.retrievePageNumber();
            return n >= 0 ? n : pd.getPageNumber();
        }
        return -1;
    }

    // ---- pages ----

    private static PDRectangle box(PDPage page) {
        return page.getCropBox();
    }

    /** Page size in points, width and height swapped for pages turned by 90 or 270 degrees. */
    private static float[] pageSize(PDPage page) {
        PDRectangle box = box(page);
        if (page.getRotation() % 180 != 0) return new float[]{box.getHeight(), box.getWidth()};
        return new float[]{box.getWidth(), box.getHeight()};
    }

    private float[] pageSize(PdfDocument doc, int index) {
        synchronized (doc) {
            if (doc.document == null || index < 0 || index >= doc.document.getNumberOfPages()) return new float[]{0, 0};
            return pageSize(doc.document.getPage(index));
        }
    }

    public Size getPageSize(PdfDocument doc, int index) {
        float[] s = pageSize(doc, index);
        // Both sizes are in points, truncated to int: a 595.3 x 841.9 page gives 595 x 841.
        // PDFium's getPageSize converts them to pixels at the screen density instead.
        return new Size((int) s[0], (int) s[1]);
    }

    public int getPageWidthPoint(PdfDocument doc, int index) {
        return (int) pageSize(doc, index)[0];
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        return (int) pageSize(doc, index)[1];
    }

    public long openPage(PdfDocument doc, int index) throws IOException {
        synchronized (doc) {
            if (doc.document == null || index < 0 || index >= doc.document.getNumberOfPages()) {
                throw new IOException("Page does not exist: " + index);
            }
            Long ptr = doc.mNativePagesPtr.get(index);
            if (ptr != null) return ptr;
            long h = register(new PageHandle(doc, index));
            doc.handles.add(h);
            doc.mNativePagesPtr.put(index, h);
            return h;
        }
    }

    public void closePage(PdfDocument doc, int index) {
        synchronized (doc) {
            Long text = doc.mNativeTextPtr.remove(index);
            if (text != null) HANDLES.remove(text);
            Long ptr = doc.mNativePagesPtr.remove(index);
            if (ptr != null) HANDLES.remove(ptr);
        }
    }

    /** A page needs isolated rendering when it draws transparency groups or soft masks. */
    public boolean pageNeedsImageIsolation(PdfDocument doc, int index) {
        synchronized (doc) {
            if (doc.document == null) return false;
            PDPage page = doc.document.getPage(index);
            return page.getCOSObject().getDictionaryObject(COSName.GROUP) != null;
        }
    }

    // ---- rendering ----

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int index, int startX, int startY, int drawSizeX, int drawSizeY) {
        renderPageBitmap(doc, bitmap, index, startX, startY, drawSizeX, drawSizeY, false);
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int index, int startX, int startY, int drawSizeX, int drawSizeY,
                                 boolean renderAnnot) {
        renderPageBitmapWithResult(doc, bitmap, index, startX, startY, drawSizeX, drawSizeY, renderAnnot, false);
    }

    public boolean renderPageBitmapWithResult(PdfDocument doc, Bitmap bitmap, int index, int startX, int startY, int drawSizeX,
                                              int drawSizeY, boolean renderAnnot, boolean renderForm) {
        return renderPageBitmapWithResult(doc, bitmap, index, startX, startY, drawSizeX, drawSizeY, renderAnnot, renderForm,
                () -> false) == 1;
    }

    /** Draws the page, scaled to drawSizeX x drawSizeY and moved by startX, startY, into the bitmap: 1 done, 0 cancelled, -1 failed. */
    public int renderPageBitmapWithResult(PdfDocument doc, Bitmap bitmap, int index, int startX, int startY, int drawSizeX,
                                          int drawSizeY, boolean renderAnnot, boolean renderForm, BooleanSupplier cancelled) {
        if (cancelled.getAsBoolean()) return 0;
        if (bitmap == null || bitmap.isRecycled() || drawSizeX <= 0 || drawSizeY <= 0) return -1;
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        BufferedImage image = new BufferedImage(bw, bh, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // PDFBox clears the page area with the background colour before drawing.
            g.setBackground(Color.WHITE);
            g.setColor(Color.WHITE);
            g.fillRect(Math.max(0, startX), Math.max(0, startY), Math.min(bw, startX + drawSizeX) - Math.max(0, startX),
                    Math.min(bh, startY + drawSizeY) - Math.max(0, startY));
            g.translate(startX, startY);
            synchronized (doc) {
                if (doc.document == null || index < 0 || index >= doc.document.getNumberOfPages()) return -1;
                float[] size = pageSize(doc.document.getPage(index));
                if (size[0] <= 0 || size[1] <= 0) return -1;
                doc.renderer.setAnnotationsFilter(a -> renderAnnot || renderForm && "Widget".equals(a.getSubtype()));
                doc.renderer.renderPageToGraphics(index, g, drawSizeX / size[0], drawSizeY / size[1]);
            }
        } catch (IOException | RuntimeException e) {
            return -1;
        } finally {
            g.dispose();
        }
        if (cancelled.getAsBoolean()) return 0;
        int[] pixels = image.getRGB(0, 0, bw, bh, null, 0, bw);
        // Pixels outside the page stay as they were in the bitmap.
        int[] old = new int[bw * bh];
        bitmap.getPixels(old, 0, bw, 0, 0, bw, bh);
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] >>> 24) == 0) pixels[i] = old[i];
        }
        bitmap.setPixels(pixels, 0, bw, 0, 0, bw, bh);
        return 1;
    }

    /** Renders a thumbnail of the whole page into the bitmap: 1 done, 2 cancelled or over the time budget, 0 failed. */
    public int renderThumbnailWithBudget(PdfDocument doc, Bitmap bitmap, int index, long budgetMillis, BooleanSupplier cancelled) {
        long deadline = System.currentTimeMillis() + Math.max(1, budgetMillis);
        int result = renderPageBitmapWithResult(doc, bitmap, index, 0, 0, bitmap.getWidth(), bitmap.getHeight(), false, false,
                () -> cancelled.getAsBoolean() || System.currentTimeMillis() > deadline);
        return result == 1 ? 1 : result == 0 ? 2 : 0;
    }

    // ---- links and annotations ----

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int index) {
        List<PdfDocument.Link> links = new ArrayList<>();
        synchronized (doc) {
            if (doc.document == null) return links;
            try {
                PDPage page = doc.document.getPage(index);
                for (PDAnnotation annotation : page.getAnnotations()) {
                    if (!(annotation instanceof PDAnnotationLink)) continue;
                    PDAnnotationLink link = (PDAnnotationLink) annotation;
                    RectF bounds = toPageSpace(page, link.getRectangle());
                    PDAction action = link.getAction();
                    String uri = action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null;
                    PDDestination dest = link.getDestination();
                    if (dest == null && action instanceof PDActionGoTo) dest = ((PDActionGoTo) action).getDestination();
                    int page2 = dest == null ? -1 : destPage(doc.document, dest);
                    links.add(new PdfDocument.Link(bounds, page2 >= 0 ? page2 : null, uri));
                }
            } catch (IOException ignored) {
            }
        }
        return links;
    }

    public List<PdfDocument.Annotation> getPageAnnotations(PdfDocument doc, int index) {
        List<PdfDocument.Annotation> result = new ArrayList<>();
        synchronized (doc) {
            if (doc.document == null) return result;
            try {
                PDPage page = doc.document.getPage(index);
                for (PDAnnotation annotation : page.getAnnotations()) {
                    if (annotation instanceof PDAnnotationLink || annotation.getRectangle() == null) continue;
                    result.add(new PdfDocument.Annotation(toPageSpace(page, annotation.getRectangle()),
                            annotation.getSubtype(), annotation.getContents()));
                }
            } catch (IOException ignored) {
            }
        }
        return result;
    }

    /** The form field whose widget lies under x, y of the page drawn in sizeX x sizeY; null if none. */
    public PdfDocument.FormField getFormFieldAtPoint(PdfDocument doc, int index, int sizeX, int sizeY, float x, float y) {
        synchronized (doc) {
            if (doc.document == null || doc.document.getDocumentCatalog().getAcroForm() == null) return null;
            try {
                PDPage page = doc.document.getPage(index);
                List<COSBase> onPage = new ArrayList<>();
                for (PDAnnotation annotation : page.getAnnotations()) onPage.add(annotation.getCOSObject());
                for (PDField field : doc.document.getDocumentCatalog().getAcroForm().getFieldTree()) {
                    if (!(field instanceof PDTerminalField)) continue;
                    for (PDAnnotationWidget widget : ((PDTerminalField) field).getWidgets()) {
                        if (!onPage.contains(widget.getCOSObject())) continue;
                        RectF bounds = toPageSpace(page, widget.getRectangle());
                        if (!mapRectToDevice(doc, index, 0, 0, sizeX, sizeY, 0, bounds).contains(x, y)) continue;
                        String[] options = new String[0];
                        List<Integer> selected = new ArrayList<>();
                        if (field instanceof PDChoice) {
                            options = ((PDChoice) field).getOptionsDisplayValues().toArray(new String[0]);
                            for (String value : ((PDChoice) field).getValue()) {
                                int at = java.util.Arrays.asList(options).indexOf(value);
                                if (at >= 0) selected.add(at);
                            }
                        }
                        boolean text = field instanceof PDTextField;
                        return new PdfDocument.FormField(field.getFullyQualifiedName(), field.getAlternateFieldName(),
                                field.getValueAsString(), options, selected.stream().mapToInt(Integer::intValue).toArray(),
                                field.isReadOnly(), text && ((PDTextField) field).isMultiline(),
                                text && ((PDTextField) field).isPassword(),
                                field instanceof PDChoice && ((PDChoice) field).isMultiSelect(), bounds);
                    }
                }
            } catch (IOException ignored) {
            }
            return null;
        }
    }

    /** A PDF rectangle as a page-space RectF (relative to the crop box, top above bottom). */
    private static RectF toPageSpace(PDPage page, PDRectangle r) {
        PDRectangle crop = box(page);
        if (r == null) return new RectF();
        return new RectF(r.getLowerLeftX() - crop.getLowerLeftX(), r.getUpperRightY() - crop.getLowerLeftY(),
                r.getUpperRightX() - crop.getLowerLeftX(), r.getLowerLeftY() - crop.getLowerLeftY());
    }

    /** Maps a page-space rectangle to device space for a page drawn at startX, startY in sizeX x sizeY. */
    public RectF mapRectToDevice(PdfDocument doc, int index, int startX, int startY, int sizeX, int sizeY, int rotate, RectF coords) {
        // The rotate argument is ignored here, while PDFium's mapRectToDevice turns the mapping by
        // it. Only y is flipped: for a page 792 points high drawn 1584 pixels high, sy is 2, and a
        // top of 700 maps to (792 - 700) * 2 = 184.
        float[] size = pageSize(doc, index);
        if (size[0] <= 0 || size[1] <= 0 || coords == null) return new RectF();
        float sx = sizeX / size[0];
        float sy = sizeY / size[1];
        RectF r = new RectF(startX + coords.left * sx, startY + (size[1] - coords.top) * sy,
                startX + coords.right * sx, startY + (size[1] - coords.bottom) * sy);
        r.sort();
        return r;
    }

    // ---- text ----

    public long openText(Long pagePtr) {
        PageHandle page = pageHandle(pagePtr);
        if (page == null) return 0;
        PdfDocument doc = page.doc;
        synchronized (doc) {
            Long existing = doc.mNativeTextPtr.get(page.index);
            if (existing != null) return existing;
            if (doc.document == null) return 0;
            TextPage text = new TextPage(page);
            try {
                extractText(doc.document, page.index, text);
            } catch (IOException e) {
                return 0;
            }
            long h = register(text);
            doc.handles.add(h);
            return h;
        }
    }

    private static void extractText(PDDocument document, int index, TextPage out) throws IOException {
        PDFTextStripper stripper = new PDFTextStripper() {
            RectF last;

            @Override
            protected void writeString(String text, List<TextPosition> positions) {
                for (TextPosition p : positions) {
                    float top = p.getYDirAdj() - p.getHeightDir();
                    RectF box = new RectF(p.getXDirAdj(), top, p.getXDirAdj() + p.getWidthDirAdj(), p.getYDirAdj());
                    float size = p.getFontSizeInPt() > 0 ? p.getFontSizeInPt() : p.getHeightDir();
                    RectF loose = new RectF(box.left, p.getYDirAdj() - size * 0.85f, box.right, p.getYDirAdj() + size * 0.25f);
                    out.add(p.getUnicode(), box, loose);
                    last = box;
                }
            }

            @Override
            protected void writeWordSeparator() {
                RectF box = last == null ? new RectF() : new RectF(last.right, last.top, last.right, last.bottom);
                out.add(getWordSeparator(), box, box);
            }

            @Override
            protected void writeLineSeparator() {
                RectF box = last == null ? new RectF() : new RectF(last.right, last.top, last.right, last.bottom);
                out.add("\n", box, box);
            }
        };
        stripper.setSortByPosition(true);
        stripper.setStartPage(index + 1);
        stripper.setEndPage(index + 1);
        stripper.getText(document);
    }

    public <R> R withTemporaryTextPage(PdfDocument doc, int index, BooleanSupplier cancelled, TextPageOperation<R> block) {
        if (cancelled.getAsBoolean()) return null;
        long pagePtr;
        try {
            pagePtr = openPage(doc, index);
        } catch (IOException e) {
            return null;
        }
        boolean kept = doc.mNativeTextPtr.containsKey(index);
        long textPtr = openText(pagePtr);
        if (textPtr == 0 || cancelled.getAsBoolean()) return null;
        try {
            return block.run(pagePtr, textPtr);
        } finally {
            if (!kept) {
                HANDLES.remove(textPtr);
                doc.handles.remove(textPtr);
            }
        }
    }

    public String getText(long textPtr) {
        TextPage t = textPage(textPtr);
        return t == null ? "" : t.text.toString();
    }

    /** Start and length pairs of each case-insensitive match of query in the page text. */
    public int[] findTextMatches(long textPtr, String query, int flags) {
        TextPage t = textPage(textPtr);
        if (t == null || query == null || query.isEmpty()) return new int[0];
        // flags is ignored. Both sides are lower-cased, so matching is always case-insensitive and
        // never limited to whole words, whereas PDFium's FPDFText_FindStart honours its match-case
        // and whole-word flags. Matches do not overlap: in "aaa", the query "aa" gives only start
        // 0, length 2.
        String text = t.text.toString().toLowerCase(Locale.ROOT);
        String q = query.toLowerCase(Locale.ROOT);
        List<Integer> hits = new ArrayList<>();
        for (int i = text.indexOf(q); i >= 0; i = text.indexOf(q, i + q.length())) {
            hits.add(i);
            hits.add(q.length());
        }
        int[] result = new int[hits.size()];
        for (int i = 0; i < result.length; i++) result[i] = hits.get(i);
        return result;
    }

    /** Boxes of chars start..start+count-1, joined into one rectangle per run on a line (top-left page space). */
    private static List<RectF> rangeRects(TextPage t, int start, int count) {
        List<RectF> rects = new ArrayList<>();
        int end = Math.min(t.boxes.size(), start + count);
        RectF cur = null;
        for (int i = Math.max(0, start); i < end; i++) {
            char c = t.text.charAt(i);
            RectF b = t.boxes.get(i);
            if (c == '\n' || c == '\r' || b.width() <= 0 && b.height() <= 0) {
                cur = null;
                continue;
            }
            if (cur != null && Math.abs(b.centerY() - cur.centerY()) < Math.max(cur.height(), b.height()) / 2) {
                cur.union(b);
            } else {
                cur = new RectF(b);
                rects.add(cur);
            }
        }
        return rects;
    }

    private static float[] textPageSize(TextPage t) {
        PdfDocument doc = t.page.doc;
        synchronized (doc) {
            if (doc.document == null) return new float[]{0, 0};
            return pageSize(doc.document.getPage(t.page.index));
        }
    }

    private static void toDevice(RectF in, float[] size, int startX, int startY, int sizeX, int sizeY, RectF out) {
        float sx = size[0] <= 0 ? 0 : sizeX / size[0];
        float sy = size[1] <= 0 ? 0 : sizeY / size[1];
        out.set(startX + in.left * sx, startY + in.top * sy, startX + in.right * sx, startY + in.bottom * sy);
    }

    /** Rectangles of the chars start..end-1 in page space (bottom-left origin, top above bottom). */
    public List<RectF> getTextRangeRects(long textPtr, int start, int end) {
        TextPage t = textPage(textPtr);
        List<RectF> out = new ArrayList<>();
        if (t == null) return out;
        float h = textPageSize(t)[1];
        for (RectF r : rangeRects(t, start, end - start)) out.add(new RectF(r.left, h - r.top, r.right, h - r.bottom));
        return out;
    }

    public int nativeCountRects(long textPtr, int start, int count) {
        TextPage t = textPage(textPtr);
        if (t == null) return 0;
        t.lastRects = rangeRects(t, start, count);
        return t.lastRects.size();
    }

    public void nativeGetRect(long pagePtr, int startX, int startY, int sizeX, int sizeY, long textPtr, RectF out, int index) {
        TextPage t = textPage(textPtr);
        if (t == null || index < 0 || index >= t.lastRects.size()) {
            out.setEmpty();
            return;
        }
        toDevice(t.lastRects.get(index), textPageSize(t), startX, startY, sizeX, sizeY, out);
    }

    public int getTextRects(Long pagePtr, int startY, int startX, Size size, ArrayList<RectF> out, long textPtr, int start,
                            int count) {
        TextPage t = textPage(textPtr);
        if (t == null) return 0;
        float[] pageSize = textPageSize(t);
        List<RectF> rects = rangeRects(t, start, count);
        for (RectF r : rects) {
            RectF d = new RectF();
            toDevice(r, pageSize, startX, startY, size.getWidth(), size.getHeight(), d);
            out.add(d);
        }
        return rects.size();
    }

    public void nativeGetCharPos(Long pagePtr, int startY, int startX, int sizeX, int sizeY, RectF out, long textPtr, int index,
                                 boolean clip) {
        charPos(textPtr, startX, startY, sizeX, sizeY, out, index, false);
    }

    /** Like nativeGetCharPos, but with the box's height taken from the font (the loose box). */
    public void nativeGetMixedLooseCharPos(Long pagePtr, int startY, int startX, int sizeX, int sizeY, RectF out, long textPtr,
                                           int index, boolean clip) {
        charPos(textPtr, startX, startY, sizeX, sizeY, out, index, true);
    }

    private static void charPos(long textPtr, int startX, int startY, int sizeX, int sizeY, RectF out, int index, boolean loose) {
        TextPage t = textPage(textPtr);
        if (t == null || index < 0 || index >= t.boxes.size()) {
            out.setEmpty();
            return;
        }
        toDevice((loose ? t.looseBoxes : t.boxes).get(index), textPageSize(t), startX, startY, sizeX, sizeY, out);
    }

    /** Index of the char at x, y of a page drawn in width x height, within the tolerance (points); -1 if none. */
    public int nativeGetCharIndexAtCoord(Long pagePtr, float width, float height, long textPtr, float x, float y, double tolX,
                                         double tolY) {
        TextPage t = textPage(textPtr);
        if (t == null || width <= 0 || height <= 0) return -1;
        float[] size = textPageSize(t);
        float px = x * size[0] / width;
        float py = y * size[1] / height;
        int best = -1;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < t.boxes.size(); i++) {
            char c = t.text.charAt(i);
            if (c == '\n' || c == '\r') continue;
            RectF b = t.boxes.get(i);
            double dx = px < b.left ? b.left - px : px > b.right ? px - b.right : 0;
            double dy = py < b.top ? b.top - py : py > b.bottom ? py - b.bottom : 0;
            if (dx > tolX || dy > tolY) continue;
            double d = dx * dx + dy * dy;
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return best;
    }

    // ---- writing ----

    /** Writes the given pages, in that order, as a new PDF; false when cancelled. */
    public boolean exportPages(PdfDocument doc, int[] pages, ParcelFileDescriptor out, BooleanSupplier cancelled) throws IOException {
        synchronized (doc) {
            if (doc.document == null) throw new IOException("Document is closed");
            try (PDDocument target = new PDDocument()) {
                for (int index : pages) {
                    if (cancelled.getAsBoolean()) return false;
                    if (index < 0 || index >= doc.document.getNumberOfPages()) throw new IOException("Page does not exist: " + index);
                    target.importPage(doc.document.getPage(index));
                }
                if (cancelled.getAsBoolean()) return false;
                write(target, out);
            }
        }
        return !cancelled.getAsBoolean();
    }

    /** Draws the edits onto their pages (text edits become annotations) and writes the document to out; false when cancelled. */
    public boolean saveEditedCopy(PdfDocument doc, List<PdfEditOperation> operations, ParcelFileDescriptor out,
                                  BooleanSupplier cancelled) throws IOException {
        synchronized (doc) {
            if (doc.document == null) throw new IOException("Document is closed");
            PDDocument document = doc.document;
            for (PdfEditOperation op : operations) {
                if (cancelled.getAsBoolean()) return false;
                if (op.getPageIndex() >= document.getNumberOfPages()) throw new IOException("Page does not exist");
                PDPage page = document.getPage(op.getPageIndex());
                PDRectangle crop = box(page);
                if (op.getType() == PdfEditOperation.TEXT) {
                    addTextAnnotation(document, page, op, crop);
                    continue;
                }
                try (PDPageContentStream cs = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND,
                        true, true)) {
                    drawOperation(document, cs, op, crop);
                }
            }
            if (cancelled.getAsBoolean()) return false;
            if (document.isEncrypted()) document.setAllSecurityToBeRemoved(true);
            write(document, out);
        }
        return !cancelled.getAsBoolean();
    }

    private static void drawOperation(PDDocument document, PDPageContentStream cs, PdfEditOperation op, PDRectangle crop)
            throws IOException {
        float w = crop.getWidth();
        float h = crop.getHeight();
        float x0 = crop.getLowerLeftX();
        float y0 = crop.getLowerLeftY();
        float[] p = op.getPoints();
        int color = op.getColor();
        Color c = new Color((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF);
        float alpha = ((color >>> 24) & 0xFF) / 255f;
        PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
        switch (op.getType()) {
            case PdfEditOperation.HIGHLIGHT:
                gs.setNonStrokingAlphaConstant(alpha >= 1f ? 0.35f : alpha);
                cs.setGraphicsStateParameters(gs);
                cs.setNonStrokingColor(c);
                cs.addRect(x0 + p[0] * w, y0 + (1 - p[3]) * h, (p[2] - p[0]) * w, (p[3] - p[1]) * h);
                cs.fill();
                break;
            default:
                gs.setStrokingAlphaConstant(alpha <= 0f ? 1f : alpha);
                cs.setGraphicsStateParameters(gs);
                cs.setStrokingColor(c);
                cs.setLineWidth(op.getStrokeWidth());
                cs.setLineCapStyle(1);
                cs.setLineJoinStyle(1);
                cs.moveTo(x0 + p[0] * w, y0 + (1 - p[1]) * h);
                for (int i = 2; i + 1 < p.length; i += 2) cs.lineTo(x0 + p[i] * w, y0 + (1 - p[i + 1]) * h);
                cs.stroke();
                break;
        }
    }

    /** A text edit becomes a FreeText annotation: the text is its contents, the app's drawn bitmap its look. */
    private static void addTextAnnotation(PDDocument document, PDPage page, PdfEditOperation op, PDRectangle crop) throws IOException {
        float[] p = op.getPoints();
        PDRectangle rect = new PDRectangle(crop.getLowerLeftX() + p[0] * crop.getWidth(), crop.getLowerLeftY() + (1 - p[3]) * crop.getHeight(),
                (p[2] - p[0]) * crop.getWidth(), (p[3] - p[1]) * crop.getHeight());
        Bitmap bitmap = op.getBitmap();
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        int[] px = new int[bw * bh];
        bitmap.getPixels(px, 0, bw, 0, 0, bw, bh);
        BufferedImage image = new BufferedImage(bw, bh, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, bw, bh, px, 0, bw);
        PDAppearanceStream look = new PDAppearanceStream(document);
        look.setBBox(new PDRectangle(rect.getWidth(), rect.getHeight()));
        look.setResources(new PDResources());
        try (PDPageContentStream cs = new PDPageContentStream(document, look)) {
            cs.drawImage(LosslessFactory.createFromImage(document, image), 0, 0, rect.getWidth(), rect.getHeight());
        }
        PDAppearanceDictionary appearance = new PDAppearanceDictionary();
        appearance.setNormalAppearance(look);
        PDAnnotationMarkup note = new PDAnnotationMarkup();
        note.getCOSObject().setName(COSName.SUBTYPE, PDAnnotationMarkup.SUB_TYPE_FREETEXT);
        note.setRectangle(rect);
        note.setContents(op.getText());
        note.setPrinted(true);
        note.setAppearance(appearance);
        List<PDAnnotation> annotations = page.getAnnotations();
        annotations.add(note);
        page.setAnnotations(annotations);
    }

    private static void write(PDDocument document, ParcelFileDescriptor out) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        document.save(buffer);
        try (FileOutputStream stream = new FileOutputStream(out.getFileDescriptor())) {
            stream.getChannel().truncate(0);
            stream.getChannel().position(0);
            buffer.writeTo(stream);
            stream.flush();
        }
    }
}
