/*
 * Wraps an open Pdfium document, lays its pages out along one scroll axis and answers rendering,
 * text, link and annotation queries for those pages. The constructor reads each page's native size
 * and calls prepareLayout, which fits the sizes to the view and derives per-page spacing, zoom-1
 * offsets and the total length; the getters then scale these by a zoom factor. Calls into the
 * native document, except in the constructor, run under the instance lock, while the link,
 * plain-link and annotation lists are cached per page under their own locks. After close every
 * page index checks as -1, so per-page queries return empty, zero or null.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.icu.text.BreakIterator;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;
import com.shockwave.pdfium.util.SizeF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The three caches are locked either alone or nested inside the instance lock, never the other way
 * round.
 */
public final class PdfFile {

    public final PdfiumCore pdfiumCore;
    /**
     * Volatile so that checkPageIndex, which runs without the lock, sees a close made on another
     * thread.
     */
    public volatile boolean closed = false;

    /**
     * Nulled by close, which is why several methods test it before native calls.
     */
    public PdfDocument pdfDocument;

    public final FitPolicy fitPolicy;

    /**
     * Page with maximum width
     */
    public Size maxPageSize = new Size(0, 0);

    /**
     * Page with maximum height
     */
    public Size maxHeightPageSize = new Size(0, 0);

    /**
     * Scrolling direction is horizontal or vertical
     */
    public boolean horizontal;

    /**
     * Fixed spacing between pages
     */
    public final int pageSpacing;

    /**
     * Calculate spacing automatically so each page fits on it's own in the center of the view
     */
    public boolean autoSpacing;

    /**
     * Calculated offsets for pages
     */
    public final ArrayList<Float> pageOffsets = new ArrayList<>();

    /**
     * Calculated auto spacing for pages
     */
    public final ArrayList<Float> pageCenterOffsets = new ArrayList<>();

    /**
     * Calculated document length (width or height, depending on swipe mode)
     */
    public float totalLength = 0;

    /**
     * Page count
     */
    public int pageCount = 0;

    /**
     * When true, prepareLayout bounds every page by the whole view size instead of scaling it by
     * the calculator's ratios.
     */
    public final boolean fitEachPage;

    /**
     * Unscaled native page sizes in page order, filled once by the constructor, so prepareLayout
     * can be called again with a new view size without reading the document.
     */
    public final ArrayList<Size> pageSizes = new ArrayList<>();

    /**
     * Page sizes fitted to the view at zoom 1, in the same order as pageSizes.
     */
    public final ArrayList<SizeF> scaledPageSizes = new ArrayList<>();

    /**
     * Keys are pages whose open was attempted: true after success, false after a failed open.
     */
    public final SparseBooleanArray openedPages = new SparseBooleanArray();

    /**
     * Filled from the size calculator; getOptimalPageWidth and getOptimalPageHeight pick one by
     * scroll direction.
     */
    public SizeF verticalOptimalSize = new SizeF(0, 0);
    public SizeF horizontalOptimalSize = new SizeF(0, 0);
    /**
     * Space before the first and after the last page on the scroll axis; getPageOffset and
     * getDocLength leave it unscaled by zoom.
     */
    public int startPadding, endPadding;

    /**
     * Per-page lists keyed by page index: document links, links built from page text, and
     * annotations. Filled lazily and emptied by close.
     */
    public final SparseArray<List<PdfDocument.Link>> linkCache = new SparseArray<>();
    public final SparseArray<List<PdfDocument.Link>> plainLinkCache = new SparseArray<>();
    public final SparseArray<List<PdfDocument.Annotation>> annotationCache = new SparseArray<>();

    /**
     * Reads the page count and each page's native size in order, so pageSizes indexes match page
     * numbers, and tracks the widest and tallest page for the size calculator before laying out.
     */
    public PdfFile(PdfiumCore pdfiumCore, PdfDocument pdfDocument, FitPolicy fitPolicy, Size viewSize,
                   boolean horizontal, int spacing, boolean autoSpacing, boolean fitEachPage, int startPadding, int endPadding) {
        this.pdfiumCore = pdfiumCore;
        this.pdfDocument = pdfDocument;

        this.fitPolicy = fitPolicy;
        this.horizontal = horizontal;
        this.pageSpacing = spacing;
        this.autoSpacing = autoSpacing;
        this.fitEachPage = fitEachPage;
        this.startPadding = startPadding;
        this.endPadding = endPadding;

        pageCount = pdfiumCore.getPageCount(pdfDocument);
        for (int i = 0; i < pageCount; i++) {
            // Here checkPageIndex passes i through unchanged, as closed is still false and i is
            // below pageCount.
            Size pageSize = this.pdfiumCore.getPageSize(this.pdfDocument, checkPageIndex(i));
            // Both maxima start at 0x0, so the first page with a positive dimension replaces them;
            // with equal widths or heights the earliest page is kept because the test is strict.
            if (pageSize.getWidth() > maxPageSize.getWidth()) {
                maxPageSize = pageSize;
            }
            if (pageSize.getHeight() > maxHeightPageSize.getHeight()) {
                maxHeightPageSize = pageSize;
            }
            pageSizes.add(pageSize);
        }

        prepareLayout(viewSize);
    }

    /**
     * Moves ptr by dir (1 or -1 at the call sites) across carriage returns and line feeds and
     * returns the first index holding another character. ptr must start inside text, because
     * charAt is read before the bounds test; if the run reaches an end, the result is -1 or
     * text.length(). Example: text "ab\r\nc", ptr 2, dir 1 gives 4.
     */
    public static int skipLineBreaks(int ptr, int dir, @NonNull String text) {
        while (text.charAt(ptr) == '\r' || text.charAt(ptr) == '\n') {
            ptr += dir;
            if (ptr < 0 || ptr >= text.length()) break;
        }
        return ptr;
    }

    /**
     * Rebuilds scaledPageSizes from pageSizes, then spacing, length and offsets in that order:
     * calculateTotalLength and calculatePageOffsets read pageCenterOffsets, so with autoSpacing
     * they must follow calculateCenterOffsets.
     */
    public final void prepareLayout(Size viewSize) {
        scaledPageSizes.clear();

        PageSizeCalculator calculator = new PageSizeCalculator(fitPolicy, maxPageSize, maxHeightPageSize, viewSize,
            fitEachPage);
        horizontalOptimalSize = calculator.optimalMaxWidthPageSize;
        verticalOptimalSize = calculator.optimalMaxHeightPageSize;
        for (Size pageSize : pageSizes) {
            Size fitSize = calculator.viewSize;
            SizeF scaledSize;
            if (pageSize.getWidth() > 0 && pageSize.getHeight() > 0) {
                float maxWidth;
                float maxHeight;
                // The bound is either the whole view for every page, or the page's own size times
                // the calculator's ratios. Example: ratios of 1.5 on a 400x600 page give a 600x900
                // bound.
                if (calculator.fitEachPage) {
                    maxWidth = fitSize.getWidth();
                    maxHeight = fitSize.getHeight();
                } else {
                    maxWidth = calculator.widthRatio * pageSize.getWidth();
                    maxHeight = pageSize.getHeight() * calculator.heightRatio;
                }
                // The fit method is chosen by enum ordinal: 1 fits to height, 2 fits to both
                // bounds, any other ordinal fits to width.
                int ordinal = calculator.fitPolicy.ordinal();
                scaledSize = ordinal != 1
                    ? ordinal != 2 ? PageSizeCalculator.fitWidth(pageSize, maxWidth)
                        : PageSizeCalculator.fitBoth(pageSize, maxWidth, maxHeight)
                    : PageSizeCalculator.fitHeight(pageSize, maxHeight);
            } else {
                // A page reported with a zero or negative dimension takes no space in the layout.
                scaledSize = new SizeF(0, 0);
            }
            scaledPageSizes.add(scaledSize);
        }
        // pageCenterOffsets is refilled only here; without autoSpacing it is not read by the
        // length or offset code.
        if (autoSpacing) {
            calculateCenterOffsets(viewSize);
        }
        calculateTotalLength();
        calculatePageOffsets();
    }

    /**
     * Renders the part of the page given by bounds into bitmap. Returns 0 without rendering when
     * the supplier already reports true or the file is closed, -1 for an index outside the
     * document, and otherwise the native result; the supplier is also handed to the native call.
     */
    public final synchronized int renderPageBitmap(@NonNull Bitmap bitmap, int pageIndex, @NonNull Rect bounds, boolean annotationRendering,
                                                   boolean renderForm, @NonNull BooleanSupplier renderingTaskState) {
        if (renderingTaskState.getAsBoolean()) return 0;
        if (closed) return 0;
        pageIndex = checkPageIndex(pageIndex);
        if (pageIndex < 0) {
            return -1;
        }
        return pdfiumCore.renderPageBitmapWithResult(pdfDocument, bitmap, pageIndex,
            bounds.left, bounds.top, bounds.width(),
            bounds.height(), annotationRendering, renderForm, renderingTaskState);
    }

    /**
     * Variant without a supplier; after close checkPageIndex gives -1, so it returns false.
     */
    public final synchronized boolean renderPage(@NonNull Bitmap bitmap, int pageIndex, @NonNull Rect bounds, boolean annotationRendering,
                                                 boolean renderForm) {
        pageIndex = checkPageIndex(pageIndex);
        if (pageIndex < 0) {
            return false;
        }
        return pdfiumCore.renderPageBitmapWithResult(pdfDocument, bitmap, pageIndex,
            bounds.left, bounds.top, bounds.width(),
            bounds.height(), annotationRendering, renderForm);
    }

    /**
     * Returns null when closed, without a document, when the supplier reports true, or for a bad
     * index; otherwise the block's result. Holding the instance lock keeps close from running
     * while the block uses the text page.
     */
    public final synchronized <R> R withTextPage(int pageIndex, @NonNull BooleanSupplier renderingTaskState, @NonNull PdfiumCore.TextPageOperation<R> block) {
        if (closed || pdfDocument == null || renderingTaskState.getAsBoolean()) {
            return null;
        }

        pageIndex = checkPageIndex(pageIndex);
        if (pageIndex < 0) {
            return null;
        }

        return pdfiumCore.withTemporaryTextPage(pdfDocument, pageIndex, renderingTaskState, block);
    }

    /**
     * Clamps the given page index to the range of existing pages.
     */
    public final int clampPageIndex(int pageIndex) {
        // Example with pageCount 5: -3 gives 0 and 7 gives 4. With no pages, a positive index
        // gives -1.
        if (pageIndex <= 0) {
            return 0;
        }
        if (pageIndex >= pageCount) {
            return pageCount - 1;
        }
        return pageIndex;
    }

    /**
     * Returns the page size scaled to fit the view, or an empty size for an invalid page index.
     *
     * @return A SizeF with width and height of the page.
     */
    @NonNull
    public final SizeF getPageSize(int pageIndex) {
        pageIndex = checkPageIndex(pageIndex);
        if (pageIndex < 0) {
            return new SizeF(0, 0);
        } else {
            // The stored zoom-1 SizeF itself is returned.
            return scaledPageSizes.get(pageIndex);
        }
    }

    @NonNull
    public final SizeF getScaledPageSize(int pageIndex, float zoom) {
        // An invalid index yields 0x0 at every zoom.
        SizeF size = getPageSize(pageIndex);
        return new SizeF(size.getWidth() * zoom, size.getHeight() * zoom);
    }

    public final float getPageOffset(int pageIndex, float zoom) {
        pageIndex = checkPageIndex(pageIndex);
        if (pageIndex < 0) {
            return 0;
        }
        // Stored offsets already include startPadding; only the part past the padding is zoomed,
        // so the padding is the same at every zoom. Example: offset 110, startPadding 10, zoom 2
        // gives 100 * 2 + 10 = 210.
        float offset = pageOffsets.get(pageIndex);
        return Math.max(0f, offset - startPadding) * zoom + startPadding;
    }

    /**
     * Centers the page within the optimal size on the axis that getPageLength does not use.
     * Example: optimal width 400, page width 300, zoom 2 gives 2 * 100 / 2 = 100.
     */
    public final float getSecondaryPageOffset(int pageIndex, float zoom) {
        SizeF pageSize = getPageSize(pageIndex);
        if (horizontal) {
            return zoom * (getOptimalPageWidth() - pageSize.getWidth()) / 2;
        } else {
            return zoom * (getOptimalPageHeight() - pageSize.getHeight()) / 2;
        }
    }

    /**
     * Horizontal mode measures pages by height and vertical mode by width, the same axis
     * calculateTotalLength sums.
     */
    public final float getPageLength(int pageIndex, float zoom) {
        SizeF size = getPageSize(pageIndex);
        return horizontal ? size.getHeight() * zoom : size.getWidth() * zoom;
    }

    public final float getDocLength(float zoom) {
        // Same padding rule as getPageOffset. Example: totalLength 2760, paddings 20 and 20, zoom
        // 2 gives 2720 * 2 + 40 = 5480.
        return Math.max(0f, totalLength - startPadding - endPadding) * zoom + startPadding + endPadding;
    }

    public final float getOptimalPageWidth() {
        return horizontal ? horizontalOptimalSize.getWidth() : verticalOptimalSize.getWidth();
    }

    public final float getOptimalPageHeight() {
        return horizontal ? horizontalOptimalSize.getHeight() : verticalOptimalSize.getHeight();
    }

    /**
     * Returns the last page whose start, pulled back by half its spacing, lies before offset, and
     * at least 0. Example at zoom 1, no padding, 500-long pages, pageSpacing 10: starts are 0,
     * 510, 1020; for offset 600, -5 and 505 count, 1015 stops the loop, so the result is 1.
     */
    public final int findFocusPage(float offset, float zoom) {
        int result = 0;
        for (int i = 0; i < pageCount; i++) {
            float pageStart = getPageOffset(i, zoom);
            float spacing = (autoSpacing ? pageCenterOffsets.get(i) : pageSpacing) * zoom;
            if (pageStart - spacing / 2f >= offset) break;
            result++;
        }
        return Math.max(result - 1, 0);
    }

    public final List<PdfDocument.Link> getPageLinks(int pageIndex) {
        // A cache hit is returned without taking the instance lock, so it does not wait behind
        // rendering or other native calls.
        synchronized (linkCache) {
            List<PdfDocument.Link> links = linkCache.get(pageIndex);
            if (links != null) {
                return links;
            }
        }
        // On a miss the native lookup runs under the instance lock. An invalid index returns an
        // empty list and stores nothing, so it is looked up again on each call.
        synchronized (this) {
            pageIndex = checkPageIndex(pageIndex);
            if (pageIndex < 0) {
                return Collections.emptyList();
            }
            List<PdfDocument.Link> links = pdfiumCore.getPageLinks(pdfDocument, pageIndex);
            synchronized (linkCache) {
                linkCache.put(pageIndex, links);
            }
            return links;
        }
    }

    /**
     * Returns null, not an empty list, while the page has not been scanned; getPlainLinks fills
     * it.
     */
    public final List<PdfDocument.Link> getCachedPlainLinks(int pageIndex) {
        synchronized (plainLinkCache) {
            return plainLinkCache.get(pageIndex);
        }
    }

    /**
     * Builds links from the text ranges TextRangeParser finds in the page text: each rectangle a
     * range covers becomes a link carrying the range text. The cache is checked again under the
     * instance lock so a thread that waited reuses a scan finished meanwhile. Every interrupted
     * path returns an empty list without caching, so a later call scans again.
     */
    public final List<PdfDocument.Link> getPlainLinks(int pageIndex) {
        List<PdfDocument.Link> cached = getCachedPlainLinks(pageIndex);
        if (cached != null) {
            return cached;
        }

        synchronized (this) {
            cached = getCachedPlainLinks(pageIndex);
            if (cached != null) {
                return cached;
            }

            if (pdfDocument == null || checkPageIndex(pageIndex) < 0 || Thread.currentThread().isInterrupted()) {
                return Collections.emptyList();
            }

            List<PdfDocument.Link> links = new ArrayList<>();
            try {
                long textPtr = getTextPtr(pageIndex);
                // A page without a text handle is cached as empty, unless interrupted, so it is
                // not tried again.
                if (textPtr == 0 || textPtr == -1) {
                    if (!Thread.currentThread().isInterrupted()) {
                        synchronized (plainLinkCache) {
                            plainLinkCache.put(pageIndex, Collections.emptyList());
                        }
                    }
                    return Collections.emptyList();
                }

                if (Thread.currentThread().isInterrupted()) {
                    return Collections.emptyList();
                }

                String pageText = pdfiumCore.getText(textPtr);
                if (Thread.currentThread().isInterrupted()) {
                    return Collections.emptyList();
                }

                List<TextRangeParser.Range> ranges = TextRangeParser.parse(pageText);
                // Only the first 256 ranges are examined and at most 1024 rectangles kept.
                // Example: 300 ranges of 4 rectangles each reach 1024 on the 256th range, where
                // the inner break fires.
                int maxHitsPerPage = 256;
                int maxLinksPerPage = 1024;
                int iterationLimit = Math.min(ranges.size(), maxHitsPerPage);

                for (int i = 0; i < iterationLimit; i++) {
                    if (Thread.currentThread().isInterrupted()) {
                        return Collections.emptyList();
                    }
                    if (links.size() >= maxLinksPerPage) {
                        break;
                    }

                    TextRangeParser.Range range = ranges.get(i);
                    List<RectF> rects = pdfiumCore.getTextRangeRects(textPtr, range.start, range.end);
                    for (RectF rect : rects) {
                        // Null, non-finite, zero-width or zero-height rectangles are dropped, so
                        // every kept link box has an area.
                        if (rect != null &&
                            Float.isFinite(rect.left) &&
                            Float.isFinite(rect.top) &&
                            Float.isFinite(rect.right) &&
                            Float.isFinite(rect.bottom) &&
                            rect.left != rect.right &&
                            rect.top != rect.bottom) {
                            links.add(new PdfDocument.Link(rect, null, range.text));
                            if (links.size() >= maxLinksPerPage) {
                                break;
                            }
                        }
                    }
                }
            } catch (Throwable error) {
                // Any error ends the scan; links found before it are still cached below.
                Log.e("PdfFile", "Cannot detect plain PDF links");
            }

            if (Thread.currentThread().isInterrupted()) {
                return Collections.emptyList();
            }

            // Made unmodifiable because every caller receives this same cached instance.
            links = Collections.unmodifiableList(links);
            synchronized (plainLinkCache) {
                plainLinkCache.put(pageIndex, links);
            }
            return links;
        }
    }

    /**
     * Same two-step cache as getPageLinks, applied to annotations.
     */
    public final List<PdfDocument.Annotation> getPageAnnotations(int pageIndex) {
        synchronized (annotationCache) {
            List<PdfDocument.Annotation> annots = annotationCache.get(pageIndex);
            if (annots != null) {
                return annots;
            }
        }
        synchronized (this) {
            pageIndex = checkPageIndex(pageIndex);
            if (pageIndex < 0) {
                return Collections.emptyList();
            }
            List<PdfDocument.Annotation> annotations = pdfiumCore.getPageAnnotations(pdfDocument, pageIndex);
            synchronized (annotationCache) {
                annotationCache.put(pageIndex, annotations);
            }
            return annotations;
        }
    }

    /**
     * Returns null while uncached and never triggers a native lookup.
     */
    public final List<PdfDocument.Link> getCachedPageLinks(int pageIndex) {
        synchronized (linkCache) {
            return linkCache.get(pageIndex);
        }
    }

    public final List<PdfDocument.Annotation> getCachedPageAnnotations(int pageIndex) {
        synchronized (annotationCache) {
            return annotationCache.get(pageIndex);
        }
    }

    /** The form field under x, y of the page drawn in width x height; null if none. */
    public final synchronized PdfDocument.FormField getFormFieldAtPoint(int pageIndex, int width, int height, float x, float y) {
        pageIndex = checkPageIndex(pageIndex);
        return pageIndex < 0 ? null : pdfiumCore.getFormFieldAtPoint(pdfDocument, pageIndex, width, height, x, y);
    }

    /**
     * An invalid index, including any index after close, yields an empty RectF instead of a native
     * mapping.
     */
    public final synchronized RectF mapPageRect(int pageIndex, int startX, int startY, int sizeX, int sizeY, RectF coords) {
        pageIndex = checkPageIndex(pageIndex);
        if (pageIndex < 0) {
            return new RectF();
        }
        return pdfiumCore.mapRectToDevice(pdfDocument, pageIndex, startX, startY, sizeX, sizeY, 0, coords);
    }

    /**
     * Opens a page once. The first failure records false and throws PageAccessException; since the
     * key then exists, later calls for that page return quietly without another attempt. Invalid
     * indexes are ignored.
     */
    public final synchronized void openPageIfNeeded(int pageIndex) throws PageAccessException {
        pageIndex = checkPageIndex(pageIndex);
        if (pageIndex < 0) {
            return;
        }
        if (openedPages.indexOfKey(pageIndex) < 0) {
            try {
                pdfiumCore.openPage(pdfDocument, pageIndex);
                openedPages.put(pageIndex, true);
            } catch (Exception e) {
                openedPages.put(pageIndex, false);
                throw new PageAccessException(pageIndex, e);
            }
        }
    }

    public final synchronized boolean pageNeedsIsolation(int pageIndex) {
        pageIndex = checkPageIndex(pageIndex);
        // False for an invalid index or after close, otherwise pdfiumCore's answer.
        return pageIndex >= 0 && pdfiumCore.pageNeedsImageIsolation(pdfDocument, pageIndex);
    }

    /**
     * Calculate spacing to fit each page separately on the screen
     */
    public final void calculateCenterOffsets(Size viewSize) {
        // Each entry is the view length left over beside the page on the axis pages are measured
        // by, plus pageSpacing for all but the last page. Example in vertical mode: view width
        // 1080, page width 900, pageSpacing 10 give 190 for inner pages and 180 for the last; a
        // page longer than the view leaves 0 before spacing.
        pageCenterOffsets.clear();
        for (int i = 0; i < pageCount; i++) {
            SizeF pageSize = scaledPageSizes.get(i);

            float size;
            float pageSizeSize;
            if (horizontal) {
                size = viewSize.getHeight();
                pageSizeSize = pageSize.getHeight();
            } else {
                size = viewSize.getWidth();
                pageSizeSize = pageSize.getWidth();
            }


            float spacing = Math.max(0f, size - pageSizeSize);
            if (i < pageCount - 1) {
                spacing += pageSpacing;
            }
            pageCenterOffsets.add(spacing);
        }
    }

    /**
     * Calculate the total length of document
     */
    public final void calculateTotalLength() {
        // Example without autoSpacing: three 900-long pages, pageSpacing 10, paddings 20 and 20
        // give 2700 + 20 + 40 = 2760. With autoSpacing each page's center spacing takes the place
        // of the gaps.
        float length = 0;
        for (SizeF size : scaledPageSizes) {
            length += horizontal ? size.getHeight() : size.getWidth();
        }
        if (autoSpacing) {
            // Each page adds its own center spacing, matching calculatePageOffsets.
            for (float spacing : pageCenterOffsets) {
                length += spacing;
            }
            length += startPadding + endPadding;
        } else {
            length += (scaledPageSizes.size() - 1) * pageSpacing + startPadding + endPadding;
        }
        totalLength = length;
    }

    /**
     * Calculate position offsets for every page
     */
    public final void calculatePageOffsets() {
        // Offsets start at startPadding. With autoSpacing a page sits half its own center spacing
        // past the previous page's trailing half, the first page is pulled back and the last
        // pushed on by half of pageSpacing. Example, vertical, two 900-wide pages, 1080 view,
        // pageSpacing 10, no padding: spacings 190 and 180, page 0 at 95 - 5 = 90, cursor to 90 +
        // 95 + 900 = 1085, page 1 at 1085 + 90 + 5 = 1180.
        pageOffsets.clear();
        float offset = startPadding;
        for (int i = 0; i < pageCount; i++) {
            SizeF size = scaledPageSizes.get(i);
            float mainSize = horizontal ? size.getHeight() : size.getWidth();

            if (autoSpacing) {
                float spacing = pageCenterOffsets.get(i);
                offset += spacing / 2f;
                if (i == 0) {
                    offset -= pageSpacing / 2f;
                } else if (i == pageCount - 1) {
                    offset += pageSpacing / 2f;
                }
                pageOffsets.add(offset);
                offset += pageCenterOffsets.get(i) / 2f + mainSize;
            } else {
                pageOffsets.add(offset);
                offset += mainSize + pageSpacing;
            }
        }
    }

    /**
     * Repeat calls return at once. Caches are emptied first, then the native document is closed;
     * the finally block nulls pdfDocument and forgets opened pages even if the native close
     * throws.
     */
    public final synchronized void close() {
        if (closed) return;
        closed = true;

        synchronized (linkCache) {
            linkCache.clear();
        }
        synchronized (plainLinkCache) {
            plainLinkCache.clear();
        }
        synchronized (annotationCache) {
            annotationCache.clear();
        }

        try {
            if (pdfiumCore != null && pdfDocument != null) {
                pdfiumCore.closeDocument(pdfDocument);
            }
        } finally {
            pdfDocument = null;
            openedPages.clear();
        }
    }

    public final synchronized List<PdfDocument.Bookmark> getTableOfContents() {
        // A closed file gives a new empty list.
        if (pdfDocument == null) {
            return new ArrayList<>();
        }
        return pdfiumCore.getTableOfContents(pdfDocument);
    }

    public final synchronized String getPageText(int pageIndex) {
        long ptr = getTextPtr(pageIndex);
        // A page without a text handle gives an empty string.
        if (ptr == 0 || ptr == -1) return "";
        return pdfiumCore.getText(ptr);
    }

    /**
     * Returns the page's native text handle, or 0 with no document, an invalid index or a failed
     * open. Handles are kept in pdfDocument.mNativeTextPtr so each page's text is opened once; a
     * -1 from openText is returned but not stored.
     */
    public final synchronized long getTextPtr(int pageIndex) {
        if (pdfDocument == null || pageIndex < 0 || pageIndex >= pageCount) return 0;

        pageIndex = checkPageIndex(pageIndex);
        if (pageIndex < 0) return 0;
        try {
            openPageIfNeeded(pageIndex);
            Long ptr = pdfDocument.mNativeTextPtr.get(pageIndex);
            if (ptr != null) return ptr;

            Long pagePtr = pdfDocument.mNativePagesPtr.get(pageIndex);
            if (pagePtr == null || pagePtr == 0 || pagePtr == -1) return 0;

            ptr = pdfiumCore.openText(pagePtr);
            if (ptr != 0 && ptr != -1) {
                pdfDocument.mNativeTextPtr.put(pageIndex, ptr);
            }
            return ptr;
        } catch (PageAccessException e) {
            return 0;
        }
    }

    /** The text page handle of a page (see getTextPtr). */
    public final long getTextPagePtr(int pageIndex) {
        return getTextPtr(pageIndex);
    }

    /** The document page shown as the given page: the same index, or -1 for none. */
    public final int documentPage(int pageIndex) {
        return checkPageIndex(pageIndex);
    }

    /**
     * Gives -1 for any index after close or outside 0 to pageCount - 1, and the index unchanged
     * otherwise.
     */
    public final int checkPageIndex(int pageIndex) {
        return closed || pageIndex < 0 ? -1 :
            pageIndex >= 0 && pageIndex < pageCount ? pageIndex : -1;
    }

    /**
     * Finds the word under point x, y and returns its span, boxes and end-character boxes as a
     * PdfCharHit, or null when closed, interrupted, without text or when no character is hit. vw
     * and vh go to the character lookup; pw and ph size the boxes.
     */
    public final synchronized PdfCharHit getCharAt(float x, float y, float vw, float vh, float pw, float ph, int pageIndex) {
        if (closed || pdfDocument == null || Thread.currentThread().isInterrupted()) {
            return null;
        }
        long textPtr = getTextPtr(pageIndex);
        Long pagePtr;
        pageIndex = checkPageIndex(pageIndex);
        if (pageIndex < 0) {
            pagePtr = null;
        } else {
            pagePtr = pdfDocument.mNativePagesPtr.get(pageIndex);
        }

        if (textPtr == 0 || textPtr == -1 || pagePtr == null || pagePtr == 0 || pagePtr == -1) {
            return null;
        }

        String pageText = pdfiumCore.getText(textPtr);
        if (pageText == null || pageText.isEmpty() || Thread.currentThread().isInterrupted()) {
            return null;
        }

        int charIndex = pdfiumCore.nativeGetCharIndexAtCoord(pagePtr, vw, vh, textPtr, x, y, 15.0, 15.0);
        // The hit index must fall inside pageText or there is no word to expand.
        if (charIndex < 0 || charIndex >= pageText.length()) return null;

        // Use ICU BreakIterator to find word boundaries
        BreakIterator breaker = BreakIterator.getWordInstance();
        breaker.setText(pageText);
        // following gives the first boundary after the hit and previous steps back to the one
        // before it, bracketing the word. Example: "hello world" hit at 7 gives end 11 and start
        // 6. A DONE result of -1 fails the check below.
        int end = breaker.following(charIndex);
        int start = breaker.previous();

        if (start < 0 || end <= start || end > pageText.length()) return null;

        // Get geometric boundaries of the *entire* word (all character boxes combined)
        ArrayList<RectF> wordRects = new ArrayList<>();
        int rectCount = pdfiumCore.getTextRects(
            pagePtr,
            0, 0,
            new Size((int) pw, (int) ph),
            wordRects,
            textPtr,
            start,
            end - start
        );

        // Remove the unwanted rects from the end of the list
        int unwantedRectCount = wordRects.size() - rectCount;
        // getTextRects reports how many rects it filled; the list is cut to that count.
        if (rectCount >= 0 && unwantedRectCount > 0) {
            wordRects.subList(rectCount, wordRects.size()).clear();
        }

        // Extract char rectangles
        RectF rectLeft = new RectF();
        RectF rectRight = new RectF();
        // The end characters are found by skipping line breaks inward from each end of the word.
        int RECT_LEFT_INDEX = skipLineBreaks(start, 1, pageText);
        int RECT_RIGHT_INDEX = skipLineBreaks(end - 1, -1, pageText);

        // Form anchor points of text highlight
        pdfiumCore.nativeGetCharPos(
            pagePtr,
            0, 0,
            (int) pw, (int) ph,
            rectLeft,
            textPtr,
            RECT_LEFT_INDEX,
            true
        );

        // padY is half the height of the exact glyph box, read before the loose call overwrites
        // rectLeft; padYr does the same for rectRight.
        float padY = rectLeft.height() / 2;
        pdfiumCore.nativeGetMixedLooseCharPos(
            pagePtr,
            0, 0,
            (int) pw, (int) ph,
            rectLeft,
            textPtr,
            RECT_LEFT_INDEX,
            true
        );

        pdfiumCore.nativeGetCharPos(
            pagePtr,
            0, 0,
            (int) pw, (int) ph,
            rectRight,
            textPtr,
            RECT_RIGHT_INDEX,
            true
        );

        float padYr = rectRight.height() / 2;
        pdfiumCore.nativeGetMixedLooseCharPos(
            pagePtr,
            0, 0,
            (int) pw, (int) ph,
            rectRight,
            textPtr,
            RECT_RIGHT_INDEX,
            true
        );

        // A last interrupt check before the path is built, so an abandoned lookup returns null.
        if (Thread.currentThread().isInterrupted()) return null;

        // The path is built from the combined word rects within a pw by ph page area.
        RectPathBuilder rdr = new RectPathBuilder();
        rdr.buildPath(wordRects, pw, ph);

        return new PdfCharHit(
            pageIndex,
            start,
            end,
            textPtr,
            pageText,
            breaker,
            rdr,
            rectLeft,
            rectRight,
            padY,
            padYr
        );
    }
}
