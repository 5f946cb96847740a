// The PDF page view: lays pages out through PdfFile and renders them off the UI thread; touches go to its PdfGestureHandler,
// links to LinkTapController, search to PdfTextSearch and the selection handles to TextSelectionController.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.model.SearchRecord;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.PdfiumWorkCoordinator;
import com.shockwave.pdfium.util.Size;
import com.shockwave.pdfium.util.SizeF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.FitPolicy;
import unnamed.LoadingCallback;
import unnamed.PdfCharHit;
import unnamed.PdfFile;
import unnamed.PdfGestureHandler;
import unnamed.PdfScrollAnimator;
import unnamed.PdfScrollHandle;
import unnamed.PdfSelectionState;
import unnamed.PdfTextSearch;
import unnamed.PdfViewConfig;
import unnamed.PdfViewRenderRetry;
import unnamed.PdfViewRunnable;
import unnamed.RenderGroup;
import unnamed.RenderingHandle;
import unnamed.SearchMatch;
import unnamed.SearchResult;
import unnamed.ViewerListener;

public class PDFView extends RelativeLayout {

    public interface OnLoadCompleteListener {
        void loadComplete(int pageCount);
    }

    public interface OnErrorListener {
        void onError(Throwable error);
    }

    public interface OnPageChangeListener {
        void onPageChanged(int page, int pageCount);
    }

    public interface OnPageScrollListener {
        void onPageScrolled(int page, float positionOffset);
    }

    public interface OnTapListener {
        boolean onTap(MotionEvent e);
    }

    public interface OnRenderListener {
        void onInitiallyRendered(int pageCount);
    }

    public interface OnSelectionDraggingListener {
        void onSelectionDragging(boolean dragging);
    }

    /** Receives the work done for fillMatchRects: the render groups with their match rectangles filled in. */
    public interface GroupCallback {
        void onGroupsReady(List<RenderGroup> groups);
    }

    public static final float DEFAULT_MIN_ZOOM = 1f;
    public static final float DEFAULT_MID_ZOOM = 1.75f;
    public static final float DEFAULT_MAX_ZOOM = 3f;
    /** Longest side of a rendered page bitmap. */
    private static final int MAX_BITMAP_SIDE = 2048;

    /** The loaded document's layout, or null. */
    public PdfFile pdfFile;
    /** Pages follow each other vertically (false: horizontally). */
    public boolean swipeVertical = true;
    /** Current x and y offsets of the document and the current zoom. */
    public float currentXOffset;
    public float currentYOffset;
    public float currentZoom = 1f;
    /** Current page. */
    public int currentPage;
    /** Recycled: no document is shown. */
    public boolean recycled = true;
    /** Viewport insets (bars over the view): page navigation keeps pages clear of them. */
    public final Rect viewportInsets = new Rect();
    /** Night mode. */
    public boolean nightMode;
    /** A search is active. */
    public boolean searchActive;
    /** Search finished for all pages. */
    public boolean searchFinished;
    /** Pending match-rectangle work for fillMatchRects, cancelled by the activity. */
    public RenderingHandle matchRectsWork;
    /** Page and char offset of the current search match; searchJumpCount counts jumps so late answers are dropped. */
    public int currentMatchPage = -1;
    public int currentMatchOffset = -1;
    public int searchJumpCount;
    /** Automatic page spacing (each page centred on its own). */
    public boolean autoSpacing;
    /** High quality rendering (ARGB_8888 instead of RGB_565), annotation and form rendering, antialiasing. */
    public boolean bestQuality;
    public boolean annotationRendering;
    public boolean formRendering;
    public boolean enableAntialiasing;
    /** A word is selected; the selection runs from char selectionStart of selectionStartPage to before selectionEnd of selectionEndPage. */
    public boolean hasSelection;
    public int selectionStartPage;
    public int selectionStart;
    public int selectionEndPage;
    public int selectionEnd;
    /** The word that started the selection (its text page is the one that handle drags look up). */
    public PdfCharHit selection;
    /** A handle drag updates the selection. */
    public boolean selectionChanging;
    /** A selection handle is being dragged. */
    public boolean selectionDragging;
    /** Shown on a downward pull at page 0 and while scrolling; the viewer sets none. */
    public View pullView;
    /** The handles' char boxes (page units at zoom 1, set by TextSelectionController), the handles and where a drag is. */
    public final RectF handleLeftPos = new RectF();
    public final RectF handleRightPos = new RectF();
    public float lineHeightLeft;
    public float lineHeightRight;
    public final Drawable handleLeft = new ShapeDrawable(new OvalShape());
    public final Drawable handleRight = new ShapeDrawable(new OvalShape());
    public final PointF handleDragPoint = new PointF();
    /** The view that draws the selection, added as a child by the activity. */
    public PdfSelectionState selectionState;
    /** The render thread. */
    public HandlerThread renderThread;
    /** Counted as an attached viewer by PdfiumWorkCoordinator. */
    public boolean coordinatorAttached;
    public Handler renderHandler;
    /** The current document's renders; cancelled when it closes (see PdfViewRenderRetry). */
    public RenderingHandle renderHandle;
    /** A PdfViewRunnable is posted to show the search progress. */
    public boolean searchUpdatePosted;
    public ViewerListener searchListener;
    public ViewerListener scrollGestureListener;
    /** Hands resolved taps on to the app. */
    public final Callbacks callbacks = new Callbacks();
    public final PdfScrollAnimator scrollAnimator;
    public final PdfGestureHandler gestureHandler;

    private float minZoom = DEFAULT_MIN_ZOOM;
    private float midZoom = DEFAULT_MID_ZOOM;
    private float maxZoom = DEFAULT_MAX_ZOOM;
    private PdfViewConfig config;
    private PdfScrollHandle scrollHandle;
    private boolean navigationUsesViewport;
    private int nightBackground = Color.BLACK;
    private int loadGeneration;
    private boolean initiallyRendered;

    private boolean renderPaused;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Rendered pages and the zoom each was rendered at. */
    private final SparseArray<Bitmap> pageBitmaps = new SparseArray<>();
    private final SparseArray<Float> pageBitmapZoom = new SparseArray<>();
    private final List<Integer> pendingPages = new ArrayList<>();

    private final List<SearchResult> searchResults = new ArrayList<>();
    private String searchQuery;
    private int searchGeneration;

    private final TextSelectionController selectionController = new TextSelectionController(this);
    private final SparseArray<SelectionHighlight> selectionHighlights = new SparseArray<>();
    private View selectionPaintView;
    private LoadingCallback selectionListener;
    private OnSelectionDraggingListener selectionDraggingListener;

    private final Paint pagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint nightBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint matchPaint = new Paint();
    private final Paint currentMatchPaint = new Paint();
    private final Paint selectionPaint = new Paint();
    private final RectF pageRect = new RectF();

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        setWillNotDraw(false);
        pagePaint.setColor(Color.WHITE);
        // Night mode inverts the page colours.
        nightBitmapPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0})));
        matchPaint.setColor(0x66FFEB3B);
        currentMatchPaint.setColor(0x88FF9800);
        selectionPaint.setColor(0x553F7FFF);
        ((ShapeDrawable) handleLeft).getPaint().setColor(0xFF3F7FFF);
        ((ShapeDrawable) handleRight).getPaint().setColor(0xFF3F7FFF);
        scrollAnimator = new PdfScrollAnimator(this);
        gestureHandler = new PdfGestureHandler(this, scrollAnimator);
    }

    // ---- loading ----

    /** Opens the configured document off the UI thread and shows it. */
    public void load(PdfViewConfig config) {
        recycle();
        this.config = config;
        recycled = false;
        swipeVertical = !config.swipeHorizontal;
        autoSpacing = config.autoSpacing;
        nightMode = config.nightMode;
        scrollHandle = config.scrollHandle;
        if (!coordinatorAttached) {
            coordinatorAttached = true;
            PdfiumWorkCoordinator.onViewerAttached();
        }
        final int generation = ++loadGeneration;
        ensureRenderThread();
        final Context context = getContext().getApplicationContext();
        renderHandler.post(() -> {
            PdfiumCore core = new PdfiumCore(context);
            PdfDocument document;
            try {
                document = config.source.createDocument(context, core, config.password);
            } catch (Throwable error) {
                mainHandler.post(() -> {
                    if (generation == loadGeneration && config.onErrorListener != null) {
                        recycled = true;
                        config.onErrorListener.onError(error);
                    }
                });
                return;
            }
            mainHandler.post(() -> {
                if (generation != loadGeneration) {
                    core.closeDocument(document);
                    return;
                }
                if (getWidth() == 0 || getHeight() == 0) {
                    post(() -> loadComplete(generation, core, document));
                } else {
                    loadComplete(generation, core, document);
                }
            });
        });
    }

    private void loadComplete(int generation, PdfiumCore core, PdfDocument document) {
        if (generation != loadGeneration) {
            core.closeDocument(document);
            return;
        }
        try {
            // PdfFile's "horizontal" flag is true for pages that follow each other vertically.
            pdfFile = new PdfFile(core, document, fitPolicy(), new Size(Math.max(1, getWidth()), Math.max(1, getHeight())),
                    swipeVertical, dpToPx(config.spacing), autoSpacing, false, dpToPx(config.spacingTop), dpToPx(config.spacingBottom));
        } catch (Throwable error) {
            recycled = true;
            core.closeDocument(document);
            if (config.onErrorListener != null) config.onErrorListener.onError(error);
            return;
        }
        if (scrollHandle != null) scrollHandle.setupLayout(this);
        callbacks.linkHandler = config.linkHandler;
        renderHandle = new RenderingHandle();
        gestureHandler.enabled = true;
        gestureHandler.longPressHandler.active = true;
        gestureHandler.textSelector.enable();
        currentZoom = minZoom;
        currentXOffset = 0;
        currentYOffset = 0;
        currentPage = -1;
        jumpToPage(Math.max(0, Math.min(config.defaultPage, pdfFile.pageCount - 1)), false);
        if (config.onLoadListener != null) config.onLoadListener.loadComplete(pdfFile.pageCount);
        loadPages();
    }

    private FitPolicy fitPolicy() {
        if (config.pageFitMode == null) return FitPolicy.WIDTH;
        switch (config.pageFitMode) {
            case HEIGHT:
                return FitPolicy.HEIGHT;
            case BOTH:
                return FitPolicy.BOTH;
            default:
                return FitPolicy.WIDTH;
        }
    }

    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private void ensureRenderThread() {
        if (renderThread == null) {
            renderThread = new HandlerThread("PDF renderer");
            renderThread.start();
            renderHandler = new Handler(renderThread.getLooper());
        }
    }

    /** Closes the document and drops every rendered page. */
    public void recycle() {
        loadGeneration++;
        searchGeneration++;
        recycled = true;
        scrollAnimator.stopAll();
        gestureHandler.enabled = false;
        gestureHandler.longPressHandler.active = false;
        gestureHandler.longPressHandler.cancel();
        gestureHandler.textSelector.disable();
        if (renderHandle != null) renderHandle.cancel();
        if (scrollHandle != null) scrollHandle.destroyLayout();
        final PdfFile file = pdfFile;
        pdfFile = null;
        synchronized (pendingPages) {
            pendingPages.clear();
        }
        for (int i = 0; i < pageBitmaps.size(); i++) pageBitmaps.valueAt(i).recycle();
        pageBitmaps.clear();
        pageBitmapZoom.clear();
        searchResults.clear();
        selection = null;
        selectionHighlights.clear();
        hasSelection = false;
        initiallyRendered = false;
        if (file != null) {
            PdfiumWorkCoordinator.onDocumentCloseStarted();
            Runnable close = () -> {
                try {
                    file.close();
                } finally {
                    PdfiumWorkCoordinator.onDocumentCloseFinished();
                }
            };
            if (renderHandler != null) renderHandler.post(close);
            else close.run();
        }
    }

    public boolean isRecycled() {
        return recycled;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (scrollHandle != null) scrollHandle.destroyLayoutOnWindowDetach();
        new PdfViewRunnable(this, (byte) 0).run();
        super.onDetachedFromWindow();
    }

    // ---- state ----

    public PdfFile getPdfFile() {
        return pdfFile;
    }

    public int getPageCount() {
        return pdfFile == null ? 0 : pdfFile.pageCount;
    }

    public int getCurrentPage() {
        return Math.max(0, currentPage);
    }

    public float getZoom() {
        return currentZoom;
    }

    public float getMinZoom() {
        return minZoom;
    }

    public float getMidZoom() {
        return midZoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
        if (currentZoom > maxZoom) zoomKeepingTopLeft(maxZoom);
    }

    public float getCurrentXOffset() {
        return currentXOffset;
    }

    public float getCurrentYOffset() {
        return currentYOffset;
    }

    public boolean isSwipeVertical() {
        return swipeVertical;
    }

    public boolean isSwipeEnabled() {
        return config == null || config.enableSwipe;
    }

    public boolean isDoubleTapEnabled() {
        return config == null || config.enableDoubleTap;
    }

    public boolean isPageFlingEnabled() {
        return config != null && config.pageFling;
    }

    public PdfScrollHandle getScrollHandle() {
        return scrollHandle;
    }

    public void setScrollHandle(PdfScrollHandle handle) {
        if (scrollHandle != null && scrollHandle != handle) scrollHandle.destroyLayout();
        scrollHandle = handle;
        if (handle != null && pdfFile != null && !recycled) handle.setupLayout(this);
    }

    public int getSpacingTopPx() {
        return pdfFile == null ? 0 : pdfFile.startPadding;
    }

    public int getSpacingBottomPx() {
        return pdfFile == null ? 0 : pdfFile.endPadding;
    }

    public PdfDocument.Meta getDocumentMeta() {
        PdfFile file = pdfFile;
        if (file == null || file.pdfDocument == null) return null;
        return file.pdfiumCore.getDocumentMeta(file.pdfDocument);
    }

    /** The part of the view not covered by the viewport insets. */
    public RectF getDocumentViewport() {
        return new RectF(viewportInsets.left, viewportInsets.top, Math.max(viewportInsets.left, getWidth() - viewportInsets.right), Math.max(viewportInsets.top, getHeight() - viewportInsets.bottom));
    }

    /** Page jumps put the page below the top inset instead of the view's top edge. */
    public void setPageNavigationUsesDocumentViewport(boolean enabled) {
        navigationUsesViewport = enabled;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        if (scrollHandle != null) scrollHandle.setNightMode(nightMode);
        invalidate();
    }

    public void setNightModeBackgroundColor(int color) {
        nightBackground = color;
    }

    /** A fling turns one page. */
    public void setPageFling(boolean pageFling) {
        if (config != null) config.pageFling = pageFling;
    }

    /** A drag ends on the page nearest the view's centre. */
    public void setPageSnap(boolean pageSnap) {
        if (config != null) config.pageSnap = pageSnap;
    }

    public boolean isFormRendering() {
        return formRendering;
    }

    /** The whole document is smaller than the view along the scroll axis. */
    public boolean documentFitsView() {
        if (pdfFile == null) return true;
        float length = pdfFile.getDocLength(currentZoom);
        return swipeVertical ? length < getHeight() : length < getWidth();
    }

    // ---- spacing and layout ----

    /** Sets the spacing before the first and after the last page, keeping the current position. */
    public void setEdgeSpacing(int top, int bottom, boolean keepPosition, boolean autoSpacing) {
        if (pdfFile == null) return;
        int page = getCurrentPage();
        pdfFile.startPadding = top;
        pdfFile.endPadding = bottom;
        pdfFile.autoSpacing = autoSpacing;
        pdfFile.prepareLayout(new Size(Math.max(1, getWidth()), Math.max(1, getHeight())));
        if (keepPosition) showPage(page, false);
        else moveTo(currentXOffset, currentYOffset, true);
        invalidate();
    }

    /** Switches the scroll direction (vertical or horizontal paging) with new start and end spacing in px, keeping the page. */
    public void setScrollDirection(int top, int bottom, boolean vertical, boolean autoSpacing) {
        if (pdfFile == null || recycled) return;
        int page = getCurrentPage();
        swipeVertical = vertical;
        this.autoSpacing = autoSpacing;
        pdfFile.horizontal = vertical;
        pdfFile.autoSpacing = autoSpacing;
        pdfFile.startPadding = top;
        pdfFile.endPadding = bottom;
        pdfFile.prepareLayout(new Size(Math.max(1, getWidth()), Math.max(1, getHeight())));
        if (hasSelection) onSelectionChanged();
        if (scrollHandle != null) scrollHandle.setupLayout(this);
        showPage(page, false);
        invalidate();
    }

    /** Lays the document out again for the current view size and insets, keeping the page in view. */
    public void relayout(boolean jumpToPage, boolean animate) {
        if (pdfFile == null || recycled) return;
        int page = getCurrentPage();
        pdfFile.prepareLayout(new Size(Math.max(1, getWidth()), Math.max(1, getHeight())));
        // Page units follow the fitted page size: the selection's outline and handles are worked out again.
        if (hasSelection) onSelectionChanged();
        if (jumpToPage) showPage(page, animate);
        else moveTo(currentXOffset, currentYOffset, true);
        loadPages();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pdfFile != null && !recycled && w > 0 && h > 0) relayout(true, false);
    }

    // ---- moving and zooming ----

    /** Moves the document to the given offsets, kept within the document's bounds. */
    public void moveTo(float offsetX, float offsetY, boolean moveHandle) {
        if (pdfFile == null) return;
        if (swipeVertical) {
            float pageWidth = pdfFile.getOptimalPageWidth() * currentZoom;
            offsetX = pageWidth < getWidth() ? getWidth() / 2f - pageWidth / 2f : clamp(offsetX, getWidth() - pageWidth, 0);
            float length = pdfFile.getDocLength(currentZoom);
            offsetY = length < getHeight() ? (getHeight() - length) / 2f : clamp(offsetY, getHeight() - length, 0);
        } else {
            float pageHeight = pdfFile.getOptimalPageHeight() * currentZoom;
            offsetY = pageHeight < getHeight() ? getHeight() / 2f - pageHeight / 2f : clamp(offsetY, getHeight() - pageHeight, 0);
            float length = pdfFile.getDocLength(currentZoom);
            offsetX = length < getWidth() ? (getWidth() - length) / 2f : clamp(offsetX, getWidth() - length, 0);
        }
        currentXOffset = offsetX;
        currentYOffset = offsetY;
        float position = positionOffset();
        if (scrollHandle != null) {
            if (moveHandle && !documentFitsView()) scrollHandle.setScroll(position);
            scrollHandle.onViewportScroll();
        }
        if (config != null && config.onPageScrollListener != null) {
            config.onPageScrollListener.onPageScrolled(getCurrentPage(), position);
        }
        updateCurrentPage();
        loadPages();
        if (hasSelection) updateHandleBounds();
        invalidate();
    }

    /** The smallest offsets the document can be moved to (its far edge at the view's edge). */
    public float getMinXOffset() {
        if (pdfFile == null) return 0;
        return Math.min(0, getWidth() - (swipeVertical ? pdfFile.getOptimalPageWidth() * currentZoom : pdfFile.getDocLength(currentZoom)));
    }

    public float getMinYOffset() {
        if (pdfFile == null) return 0;
        return Math.min(0, getHeight() - (swipeVertical ? pdfFile.getDocLength(currentZoom) : pdfFile.getOptimalPageHeight() * currentZoom));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Scroll position along the document, 0 at the start and 1 at the end. */
    private float positionOffset() {
        if (pdfFile == null) return 0;
        float length = pdfFile.getDocLength(currentZoom) - (swipeVertical ? getHeight() : getWidth());
        if (length <= 0) return 0;
        return clamp(-(swipeVertical ? currentYOffset : currentXOffset) / length, 0, 1);
    }

    /** The page at the view's centre when the document is at the given offsets. */
    public int findFocusPage(float xOffset, float yOffset) {
        float offset = swipeVertical ? yOffset : xOffset;
        float viewSize = swipeVertical ? getHeight() : getWidth();
        if (offset > -1) return 0;
        if (offset < -pdfFile.getDocLength(currentZoom) + viewSize + 1) return pdfFile.pageCount - 1;
        return pdfFile.findFocusPage(-(offset - viewSize / 2f), currentZoom);
    }

    private void updateCurrentPage() {
        if (pdfFile == null || pdfFile.pageCount == 0) return;
        int page = findFocusPage(currentXOffset, currentYOffset);
        if (page != currentPage) {
            currentPage = page;
            if (scrollHandle != null) scrollHandle.setPageNum(page + 1);
            if (config != null && config.onPageChangeListener != null) {
                config.onPageChangeListener.onPageChanged(page, pdfFile.pageCount);
            }
        }
    }

    /** Shows the page at the start of the view (or of the document viewport). */
    public void showPage(int page, boolean animate) {
        if (pdfFile == null) return;
        page = pdfFile.clampPageIndex(page);
        float offset = -snapOffsetForPage(page);
        if (swipeVertical) moveTo(currentXOffset, offset, true);
        else moveTo(offset, currentYOffset, true);
        if (currentPage != page) {
            currentPage = page;
            if (config != null && config.onPageChangeListener != null) config.onPageChangeListener.onPageChanged(page, pdfFile.pageCount);
        }
    }

    /** The document offset that puts the page at the start of the view (or of the document viewport). */
    public float snapOffsetForPage(int page) {
        return pdfFile.getPageOffset(page, currentZoom) - (navigationUsesViewport ? (swipeVertical ? viewportInsets.top : viewportInsets.left) : 0);
    }

    /** With page snap, a drag that ends between pages settles on the page nearest the view's centre. */
    public void performPageSnap() {
        if (pdfFile != null && config != null && config.pageSnap && currentZoom <= minZoom) showPage(getCurrentPage(), false);
    }

    /** Jumps to a page when it is a valid page number. */
    public void jumpToPage(int page, boolean animate) {
        if (pdfFile == null || page < 0 || page >= pdfFile.pageCount) return;
        showPage(page, animate);
    }

    public void jumpTo(int page, boolean animate) {
        jumpToPage(page, animate);
    }

    /** Sets the zoom, keeping the point at the view's top left in place. */
    public void zoomKeepingTopLeft(float zoom) {
        zoomCenteredTo(zoom, 0, 0);
    }

    /** Sets the zoom and leaves the offsets as they are (the caller moves the document). */
    public void zoomTo(float zoom) {
        currentZoom = zoom;
    }

    public void zoomCenteredTo(float zoom, float pivotX, float pivotY) {
        if (pdfFile == null || zoom <= 0 || !Float.isFinite(zoom)) return;
        float ratio = zoom / currentZoom;
        currentZoom = zoom;
        float x = currentXOffset * ratio + (pivotX - pivotX * ratio);
        float y = currentYOffset * ratio + (pivotY - pivotY * ratio);
        moveTo(x, y, true);
    }

    /** Clears the selection. */
    public void clearSelection() {
        boolean had = hasSelection;
        selection = null;
        hasSelection = false;
        selectionHighlights.clear();
        updateHandleBounds();
        invalidate();
        if (had && selectionListener != null) selectionListener.finishLoading(false);
    }

    // ---- rendering ----

    /** While paused (a pinch or a zoom animation), pages are drawn scaled and not rendered again. */
    public void setRenderPaused(boolean paused) {
        renderPaused = paused;
    }

    /** Queues the pages in view that have no bitmap at the current zoom. */
    public void loadPages() {
        if (pdfFile == null || recycled || renderHandler == null || renderPaused) return;
        int first = -1;
        int last = -1;
        for (int page = 0; page < pdfFile.pageCount; page++) {
            if (pageBounds(page, pageRect) && pageRect.intersects(0, 0, getWidth(), getHeight())) {
                if (first < 0) first = page;
                last = page;
            }
        }
        if (first < 0) return;
        // One page before and after stay ready for scrolling.
        first = Math.max(0, first - 1);
        last = Math.min(pdfFile.pageCount - 1, last + 1);
        for (int page = first; page <= last; page++) {
            Float zoom = pageBitmapZoom.get(page);
            if (zoom != null && Math.abs(zoom - renderZoom(page)) < 0.01f) continue;
            requestPage(page);
        }
        // Bitmaps far from the view are dropped.
        for (int i = pageBitmaps.size() - 1; i >= 0; i--) {
            int page = pageBitmaps.keyAt(i);
            if (page < first - 2 || page > last + 2) {
                pageBitmaps.valueAt(i).recycle();
                pageBitmaps.removeAt(i);
                pageBitmapZoom.remove(page);
            }
        }
    }

    /** The zoom a page is rendered at: the view's, limited so the bitmap stays within MAX_BITMAP_SIDE. */
    private float renderZoom(int page) {
        SizeF size = pdfFile.getPageSize(page);
        float side = Math.max(size.getWidth(), size.getHeight());
        return side <= 0 ? currentZoom : Math.min(currentZoom, MAX_BITMAP_SIDE / side);
    }

    private void requestPage(final int page) {
        synchronized (pendingPages) {
            if (pendingPages.contains(page)) return;
            pendingPages.add(page);
        }
        final PdfFile file = pdfFile;
        final float zoom = renderZoom(page);
        final SizeF size = file.getScaledPageSize(page, zoom);
        final int width = Math.max(1, Math.round(size.getWidth()));
        final int height = Math.max(1, Math.round(size.getHeight()));
        final boolean annotations = annotationRendering || config != null && config.enableAnnotationRendering;
        final Bitmap.Config bitmapConfig = bestQuality ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        final int generation = loadGeneration;
        final RenderingHandle handle = renderHandle;
        renderHandler.post(() -> {
            Bitmap bitmap = null;
            boolean outOfMemory = false;
            try {
                if (generation == loadGeneration && !file.closed) {
                    bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
                    if (file.renderPageBitmap(bitmap, page, new Rect(0, 0, width, height), annotations, formRendering,
                            () -> generation != loadGeneration) != 1) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
            } catch (OutOfMemoryError | RuntimeException error) {
                if (bitmap != null) bitmap.recycle();
                bitmap = null;
                outOfMemory = error instanceof OutOfMemoryError;
            }
            final Bitmap result = bitmap;
            final boolean retry = outOfMemory;
            mainHandler.post(() -> {
                synchronized (pendingPages) {
                    pendingPages.remove((Integer) page);
                }
                // Out of memory: the pages are asked for again a little later, if the document is still shown.
                if (retry) mainHandler.postDelayed(() -> PdfViewRenderRetry.kind14(handle, this), 500);
                if (result == null) return;
                if (generation != loadGeneration) {
                    result.recycle();
                    return;
                }
                Bitmap old = pageBitmaps.get(page);
                if (old != null) old.recycle();
                pageBitmaps.put(page, result);
                pageBitmapZoom.put(page, zoom);
                gestureHandler.textSelector.preloadPageLinks(page);
                invalidate();
                if (!initiallyRendered) {
                    initiallyRendered = true;
                    if (config != null && config.onRenderListener != null) {
                        config.onRenderListener.onInitiallyRendered(pdfFile == null ? 0 : pdfFile.pageCount);
                    }
                }
            });
        });
    }

    /** Where the page is drawn in the view at the current offsets and zoom; false for an empty page. */
    private boolean pageBounds(int page, RectF out) {
        SizeF size = pdfFile.getScaledPageSize(page, currentZoom);
        if (size.getWidth() <= 0 || size.getHeight() <= 0) return false;
        float main = pdfFile.getPageOffset(page, currentZoom);
        float secondary = pdfFile.getSecondaryPageOffset(page, currentZoom);
        float left = swipeVertical ? currentXOffset + secondary : currentXOffset + main;
        float top = swipeVertical ? currentYOffset + main : currentYOffset + secondary;
        out.set(left, top, left + size.getWidth(), top + size.getHeight());
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (nightMode) canvas.drawColor(nightBackground);
        super.onDraw(canvas);
        PdfFile file = pdfFile;
        if (file == null || recycled) return;
        pagePaint.setColor(nightMode ? Color.BLACK : Color.WHITE);
        for (int page = 0; page < file.pageCount; page++) {
            if (!pageBounds(page, pageRect) || !pageRect.intersects(0, 0, getWidth(), getHeight())) continue;
            canvas.drawRect(pageRect, pagePaint);
            Bitmap bitmap = pageBitmaps.get(page);
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, pageRect, nightMode ? nightBitmapPaint : bitmapPaint);
            }
            drawMatches(canvas, page, pageRect);
            SelectionHighlight highlight = selectionHighlights.get(page);
            if (hasSelection && highlight != null) highlight.draw(canvas, selectionPaint, currentZoom, pageRect.left, pageRect.top);
        }
    }

    private void drawMatches(Canvas canvas, int page, RectF bounds) {
        for (SearchResult result : searchResults) {
            if (result.page != page || result.match == null || result.match.rects == null) continue;
            boolean current = result.page == currentMatchPage && result.match.offset == currentMatchOffset;
            for (RectF r : result.match.rects) {
                canvas.drawRect(bounds.left + r.left * currentZoom, bounds.top + r.top * currentZoom, bounds.left + r.right * currentZoom,
                        bounds.top + r.bottom * currentZoom, current ? currentMatchPaint : matchPaint);
            }
        }
    }

    // ---- search ----

    public void setOnSearchResultsChangedListener(ViewerListener listener) {
        searchListener = listener;
    }

    /** Searches every page for the query off the UI thread (PdfTextSearch); results arrive page by page. */
    public void search(String query) {
        final PdfFile file = pdfFile;
        searchResults.clear();
        currentMatchPage = -1;
        currentMatchOffset = -1;
        searchQuery = query;
        searchActive = file != null && query != null && !query.isEmpty();
        searchFinished = !searchActive;
        final int generation = ++searchGeneration;
        notifySearch();
        if (!searchActive) return;
        ensureRenderThread();
        renderHandler.post(() -> searchPage(file, query, 0, generation));
    }

    private void searchPage(PdfFile file, String query, int page, int generation) {
        if (generation != searchGeneration || file.closed) return;
        final List<SearchResult> found = new ArrayList<>();
        SearchRecord record = PdfTextSearch.findTextRects(file, query, page, () -> generation != searchGeneration);
        if (record != null) {
            for (SearchMatch match : record.data) {
                match.rects = matchRects(file, page, match.offset, match.length);
                found.add(new SearchResult(page, match));
            }
        }
        final boolean last = page + 1 >= file.pageCount;
        mainHandler.post(() -> {
            if (generation != searchGeneration) return;
            searchResults.addAll(found);
            searchFinished = last;
            notifySearch();
        });
        if (!last) renderHandler.post(() -> searchPage(file, query, page + 1, generation));
    }

    /** Rectangles of chars start..start+length-1 on the page, in page units at zoom 1. */
    private static List<RectF> matchRects(PdfFile file, int page, int start, int length) {
        SizeF size = file.getPageSize(page);
        List<RectF> rects = file.withTextPage(page, () -> false, (pagePtr, textPtr) -> {
            ArrayList<RectF> out = new ArrayList<>();
            file.pdfiumCore.getTextRects(pagePtr, 0, 0, new Size((int) size.getWidth(), (int) size.getHeight()), out,
                    textPtr, start, length);
            return out;
        });
        return rects == null ? Collections.emptyList() : rects;
    }

    /** The search counter is brought up to date once per round of the main looper (PdfViewRunnable). */
    private void notifySearch() {
        if (searchUpdatePosted) return;
        searchUpdatePosted = true;
        mainHandler.post(new PdfViewRunnable(this, (byte) 1));
    }

    public void setIsSearching(boolean searching) {
        if (!searching) {
            searchGeneration++;
            searchActive = false;
            searchFinished = true;
            searchResults.clear();
            currentMatchPage = -1;
            currentMatchOffset = -1;
            invalidate();
        }
        searchActive = searching;
    }

    public List<SearchResult> getSearchResultsSnapshot() {
        return new ArrayList<>(searchResults);
    }

    public int getSearchResultCount() {
        return searchResults.size();
    }

    /** Fills in the match rectangles of the groups off the UI thread, then hands them to the callback. */
    public void fillMatchRects(List<RenderGroup> groups, GroupCallback callback) {
        final PdfFile file = pdfFile;
        if (file == null) return;
        ensureRenderThread();
        final RenderingHandle handle = new RenderingHandle();
        matchRectsWork = handle;
        renderHandler.post(() -> {
            for (RenderGroup group : groups) {
                for (SearchMatch match : group.matches) {
                    if (handle.isCancelled()) return;
                    if (match.rects == null) match.rects = matchRects(file, group.page, match.offset, match.length);
                }
            }
            mainHandler.post(() -> {
                if (handle.isCancelled() || file != pdfFile) return;
                if (matchRectsWork == handle) matchRectsWork = null;
                callback.onGroupsReady(groups);
            });
        });
    }

    /** Scrolls so the search result's match is in view and marks it as the current one. */
    public void showSearchResult(SearchResult result, boolean userInitiated) {
        if (pdfFile == null || result == null || result.match == null) return;
        currentMatchPage = result.page;
        currentMatchOffset = result.match.offset;
        List<RectF> rects = result.match.rects;
        if (rects == null || rects.isEmpty()) {
            showPage(result.page, userInitiated);
        } else {
            RectF r = rects.get(0);
            RectF viewport = getDocumentViewport();
            float main = pdfFile.getPageOffset(result.page, currentZoom);
            float secondary = pdfFile.getSecondaryPageOffset(result.page, currentZoom);
            float left = (swipeVertical ? secondary : main) + r.left * currentZoom;
            float top = (swipeVertical ? main : secondary) + r.top * currentZoom;
            moveTo(viewport.centerX() - left - r.width() * currentZoom / 2f, viewport.centerY() - top - r.height() * currentZoom / 2f, true);
        }
        invalidate();
    }

    // ---- selection ----

    public void setSelectionPaintView(View view) {
        selectionPaintView = view;
        if (view.getParent() == this) view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnSelection(LoadingCallback listener) {
        selectionListener = listener;
    }

    public void setOnSelectionDragging(OnSelectionDraggingListener listener) {
        selectionDraggingListener = listener;
    }

    public void setSelectionDragging(boolean dragging) {
        if (dragging == selectionDragging) return;
        selectionDragging = dragging;
        if (selectionDraggingListener != null) selectionDraggingListener.onSelectionDragging(dragging);
    }

    public void setOnScrollGestureListener(ViewerListener listener) {
        scrollGestureListener = listener;
    }

    /** The selected text, or an empty string. */
    public String getSelection() {
        if (!hasSelection || pdfFile == null) return "";
        final PdfFile file = pdfFile;
        return SelectionRange.ordered(selectionStartPage, selectionStart, selectionEndPage, selectionEnd)
                .text(file.pageCount, file::getPageText);
    }

    /** Selects the word that a long press found (PdfGestureHandler, PdfWordSelectionTask). */
    public void selectWord(PdfCharHit word) {
        if (pdfFile == null || word == null) return;
        selection = word;
        selectionStartPage = selectionEndPage = word.page;
        selectionStart = word.start;
        selectionEnd = word.end;
        hasSelection = true;
        onSelectionChanged();
        if (selectionListener != null) selectionListener.finishLoading(true);
    }

    /** Selects all text of the page. */
    public void selectPageText(int page) {
        final PdfFile file = pdfFile;
        if (file == null || page < 0 || page >= file.pageCount) return;
        String text = file.getPageText(page);
        if (text.isEmpty()) return;
        selectWord(new PdfCharHit(page, 0, text.length(), file.getTextPagePtr(page), text, null, null, new RectF(), new RectF(), 0, 0));
    }

    /** The selection's ends moved: its handles and its outline follow. */
    public void onSelectionChanged() {
        PdfFile file = pdfFile;
        if (file == null) return;
        SelectionRange range = SelectionRange.ordered(selectionStartPage, selectionStart, selectionEndPage, selectionEnd);
        selectionController.updateHandles(range);
        selectionHighlights.clear();
        ArrayList<RectF> rects = new ArrayList<>();
        for (int page = range.startPage; page <= range.endPage; page++) {
            selectionController.rectangles(rects, page, page == range.startPage ? range.start : 0,
                    page == range.endPage ? range.end : -1);
            SizeF size = file.getPageSize(page);
            SelectionHighlight highlight = new SelectionHighlight();
            highlight.update(rects, size.getWidth(), size.getHeight());
            selectionHighlights.put(page, highlight);
        }
        updateHandleBounds();
        invalidate();
    }

    /** Puts the handles under the first and the last selected char, in view coordinates. */
    private void updateHandleBounds() {
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        if (!hasSelection || pdfFile == null) {
            handleLeft.setBounds(0, 0, 0, 0);
            handleRight.setBounds(0, 0, 0, 0);
        } else {
            SelectionRange range = SelectionRange.ordered(selectionStartPage, selectionStart, selectionEndPage, selectionEnd);
            placeHandle(handleLeft, range.startPage, handleLeftPos.left, handleLeftPos.bottom, size);
            placeHandle(handleRight, range.endPage, handleRightPos.right, handleRightPos.bottom, size);
        }
        if (selectionPaintView != null) selectionPaintView.invalidate();
    }

    private void placeHandle(Drawable handle, int page, float x, float y, int size) {
        if (!pageBounds(page, pageRect)) return;
        int left = Math.round(pageRect.left + x * currentZoom - size / 2f);
        int top = Math.round(pageRect.top + y * currentZoom);
        handle.setBounds(left, top, left + size, top + size);
    }
}
