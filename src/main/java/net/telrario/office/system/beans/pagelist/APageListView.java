/*
 * Shows the pages of a PageSource as one strip, scaled by zoom with GAP pixels around each page,
 * and uses the view's scroll offset as the viewport. Page positions are recomputed on demand from
 * the sizes of earlier pages, so hit tests, the current page, content size and drawing all follow
 * any change of zoom, direction or insets. Pinches zoom; other gestures scroll or fling and are
 * forwarded to the source, and the scrolling methods end in notifyScroll.
 */
package net.telrario.office.system.beans.pagelist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

/**
 * A scrolling, zooming list of pages, one under the other (or side by side when paging
 * horizontally). Its {@link PageSource} sizes and draws the pages and receives the gestures.
 */
public class APageListView extends View {
    public interface OnScrollProgressListener {
        void onScrollProgressChanged(float progress);
    }

    /** What the list shows: page sizes at zoom 1, page drawing, and gestures by event type. */
    public interface PageSource {
        int getPageCount();

        int getPageWidth(int index);

        int getPageHeight(int index);

        void drawPage(Canvas canvas, int index);

        boolean onEvent(MotionEvent e1, MotionEvent e2, float x, float y, byte type);

        void onPageChanged();
    }

    /**
     * Pixels between neighbouring pages and between the pages and the strip's edges; not scaled by
     * zoom.
     */
    private static final int GAP = 16;
    private final PageSource source;
    private final OverScroller scroller;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scales;
    private final Paint pagePaint = new Paint();
    /**
     * Pixels per page unit; setZoom keeps it between 0.1 and 5, while fitIfNotZoomed assigns
     * getFitZoom as it is.
     */
    private float zoom = 1f;
    private boolean horizontal;
    /**
     * Set by setZoom, pinches included, and never cleared here, so after the first zoom a resize
     * no longer refits the width.
     */
    private boolean userZoomed;
    private int lastPage = -1;
    private int background = Color.LTGRAY;
    /**
     * Also set as bottom padding; added to the content height so the last page can scroll clear of
     * a bottom bar.
     */
    private int bottomInset;
    private OnScrollProgressListener scrollProgressListener;

    public APageListView(Context context, PageSource source) {
        super(context);
        this.source = source;
        scroller = new OverScroller(context);
        pagePaint.setColor(Color.WHITE);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling before the source hears of it.
                scroller.forceFinished(true);
                source.onEvent(e, null, 0, 0, (byte) 0);
                return true;
            }

            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The scroll is applied before the source is told, so the source sees the new
                // offset; distances are truncated to whole pixels.
                scrollByClamped((int) dx, (int) dy);
                source.onEvent(e1, e2, dx, dy, (byte) 1);
                return true;
            }

            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Velocities are negated because the scroll offset moves against the finger; the
                // bounds keep the fling within the content.
                scroller.fling(getScrollX(), getScrollY(), (int) -vx, (int) -vy, 0, maxScrollX(), 0, maxScrollY());
                postInvalidateOnAnimation();
                source.onEvent(e1, e2, vx, vy, (byte) 2);
                return true;
            }

            public boolean onSingleTapUp(MotionEvent e) {
                return source.onEvent(e, null, 0, 0, (byte) 3);
            }

            public void onLongPress(MotionEvent e) {
                source.onEvent(e, null, 0, 0, (byte) 5);
            }

            public boolean onSingleTapConfirmed(MotionEvent e) {
                return source.onEvent(e, null, 0, 0, (byte) 7);
            }

            public boolean onDoubleTap(MotionEvent e) {
                return source.onEvent(e, null, 0, 0, (byte) 8);
            }
        });
        scales = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            public boolean onScale(ScaleGestureDetector d) {
                setZoom(zoom * d.getScaleFactor(), (int) d.getFocusX(), (int) d.getFocusY());
                return true;
            }
        });
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        scrollTo(0, 0);
        refresh();
    }

    /** The host flipped the paging direction: pages now run the other way. */
    public void onPageMovingDirectionChanged() {
        // Read before the flip, while the old geometry still applies, then scrolled back into view
        // under the new one.
        int page = getCurrentPageIndex();
        setHorizontal(!horizontal);
        showPDFPageForIndex(page);
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setPageBackground(int color) {
        background = color;
        invalidate();
    }

    /** Keeps the pages clear of bars over the top and the bottom of the list. */
    public void setVerticalReadingInsets(int top, int bottom) {
        setPadding(0, top, 0, bottom);
        bottomInset = bottom;
        refresh();
    }

    public float getZoom() {
        return zoom;
    }

    /** The zoom at which the widest page fills the width. */
    public float getFitZoom() {
        // The widest page, not the current one, so every page fits at once; e.g. a 1080-pixel view
        // and a 600-unit page give (1080 - 32) / 600, about 1.75.
        int w = 0;
        for (int i = 0; i < source.getPageCount(); i++) w = Math.max(w, source.getPageWidth(i));
        // With no pages, zero-width pages or a view not yet laid out, zoom 1 is returned.
        if (w == 0 || getWidth() == 0) return 1f;
        return (getWidth() - 2f * GAP) / w;
    }

    public boolean isUserZoomed() {
        return userZoomed;
    }

    /** Zooms about (x, y) of the view; the zoom stays between 0.1 and 5. */
    public void setZoom(float newZoom, int x, int y) {
        newZoom = Math.max(0.1f, Math.min(5f, newZoom));
        float ratio = newZoom / zoom;
        // Keeps the content point under (x, y) fixed; e.g. scrollY 100, y 200 and zoom 1 to 2 give
        // sy = 300 * 2 - 200 = 400, so content 600 shows at 200 again.
        int sx = (int) ((getScrollX() + x) * ratio - x);
        int sy = (int) ((getScrollY() + y) * ratio - y);
        // zoom changes before the clamp so maxScrollX and maxScrollY use the new content size.
        zoom = newZoom;
        userZoomed = true;
        scrollTo(clamp(sx, maxScrollX()), clamp(sy, maxScrollY()));
        refresh();
    }

    /** Sets the zoom that fits the width, unless the user chose one. */
    public void fitIfNotZoomed() {
        if (!userZoomed && getWidth() > 0) {
            zoom = getFitZoom();
            refresh();
        }
    }

    public void refresh() {
        // Content may have shrunk after a zoom or inset change, so the current offset is clamped
        // back into range before redrawing.
        scrollTo(clamp(getScrollX(), maxScrollX()), clamp(getScrollY(), maxScrollY()));
        invalidate();
        notifyScroll();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitIfNotZoomed();
    }

    /** The page's top-left corner in list coordinates, at the current zoom. */
    public int getPageLeft(int index) {
        // Vertical strip: each page is centred across the view but never nearer the left than GAP;
        // e.g. view 1080 and page 500 at zoom 1 give left 290.
        if (!horizontal) return Math.max(GAP, (int) ((getWidth() - source.getPageWidth(index) * zoom) / 2));
        int x = GAP;
        for (int i = 0; i < index; i++) x += (int) (source.getPageWidth(i) * zoom) + GAP;
        return x;
    }

    public int getPageTop(int index) {
        if (horizontal) return GAP + getPaddingTop();
        int y = GAP + getPaddingTop();
        for (int i = 0; i < index; i++) y += (int) (source.getPageHeight(i) * zoom) + GAP;
        return y;
    }

    private int contentWidth() {
        int n = source.getPageCount();
        if (n == 0) return 0;
        if (horizontal) return getPageLeft(n - 1) + (int) (source.getPageWidth(n - 1) * zoom) + GAP;
        int w = 0;
        for (int i = 0; i < n; i++) w = Math.max(w, (int) (source.getPageWidth(i) * zoom) + 2 * GAP);
        return w;
    }

    private int contentHeight() {
        int n = source.getPageCount();
        if (n == 0) return 0;
        // The last page's bottom already includes the top padding; a GAP and the bottom inset
        // follow it.
        if (!horizontal) return getPageTop(n - 1) + (int) (source.getPageHeight(n - 1) * zoom) + GAP + bottomInset;
        int h = 0;
        for (int i = 0; i < n; i++) h = Math.max(h, (int) (source.getPageHeight(i) * zoom) + 2 * GAP);
        return h + getPaddingTop() + bottomInset;
    }

    private int maxScrollX() {
        return Math.max(0, contentWidth() - getWidth());
    }

    private int maxScrollY() {
        return Math.max(0, contentHeight() - getHeight());
    }

    private static int clamp(int v, int max) {
        return Math.max(0, Math.min(v, max));
    }

    private void scrollByClamped(int dx, int dy) {
        scrollTo(clamp(getScrollX() + dx, maxScrollX()), clamp(getScrollY() + dy, maxScrollY()));
        notifyScroll();
    }

    /** Index of the page under (x, y) of the view, or -1. */
    public int pageAt(float x, float y) {
        // View coordinates plus the scroll offset give strip coordinates; the first page
        // containing the point wins, and a point in a gap yields -1.
        float lx = x + getScrollX(), ly = y + getScrollY();
        for (int i = 0; i < source.getPageCount(); i++) {
            int left = getPageLeft(i), top = getPageTop(i);
            if (lx >= left && ly >= top && lx <= left + source.getPageWidth(i) * zoom
                    && ly <= top + source.getPageHeight(i) * zoom) return i;
        }
        return -1;
    }

    /** Converts a point of the view into page coordinates at zoom 1. */
    public float[] toPagePoint(int page, float x, float y) {
        // Undoes the drawing transform; e.g. zoom 2, page left 290, no scroll and x 390 give (390
        // - 290) / 2 = 50.
        return new float[]{(x + getScrollX() - getPageLeft(page)) / zoom, (y + getScrollY() - getPageTop(page)) / zoom};
    }

    /** Zero-based index of the page at the middle of the view. */
    public int getCurrentPageIndex() {
        int n = source.getPageCount();
        int centre = horizontal ? getScrollX() + getWidth() / 2 : getScrollY() + getHeight() / 2;
        for (int i = 0; i < n; i++) {
            int end = horizontal ? getPageLeft(i) + (int) (source.getPageWidth(i) * zoom)
                    : getPageTop(i) + (int) (source.getPageHeight(i) * zoom);
            // A centre in the gap after page i still counts as page i.
            if (centre <= end + GAP) return i;
        }
        // A centre past every page gives the last page; an empty source gives 0.
        return Math.max(0, n - 1);
    }

    public int getCurrentPageNumber() {
        return getCurrentPageIndex() + 1;
    }

    /** Pages at least partly on screen, zero-based. */
    public int[] getVisiblePages() {
        // first -1 and last -2 make the array length 0 when no page is visible; the visible pages
        // are taken as one run from first to last.
        int n = source.getPageCount(), first = -1, last = -2;
        for (int i = 0; i < n; i++) {
            int s = horizontal ? getPageLeft(i) - getScrollX() : getPageTop(i) - getScrollY();
            int len = (int) ((horizontal ? source.getPageWidth(i) : source.getPageHeight(i)) * zoom);
            if (s + len >= 0 && s <= (horizontal ? getWidth() : getHeight())) {
                if (first < 0) first = i;
                last = i;
            }
        }
        int[] pages = new int[Math.max(0, last - first + 1)];
        for (int i = 0; i < pages.length; i++) pages[i] = first + i;
        return pages;
    }

    public View getCurrentPageView() {
        return this;
    }

    public void showPDFPageForIndex(int index) {
        if (index < 0 || index >= source.getPageCount()) return;
        scroller.forceFinished(true);
        // Leaves the leading GAP, and in a vertical strip the top padding, before the page, so it
        // sits just below a top bar.
        if (horizontal) scrollTo(clamp(getPageLeft(index) - GAP, maxScrollX()), getScrollY());
        else scrollTo(getScrollX(), clamp(getPageTop(index) - GAP - getPaddingTop(), maxScrollY()));
        invalidate();
        notifyScroll();
    }

    /** Scrolls so that the point (x, y) of the page, at zoom 1, is at the top of the view. */
    public void scrollToPagePoint(int index, float x, float y) {
        // Places the point a third of the way into the view from the left and from the top,
        // clamped to the content.
        scrollTo(clamp(getPageLeft(index) + (int) (x * zoom) - getWidth() / 3, maxScrollX()),
                clamp(getPageTop(index) + (int) (y * zoom) - getHeight() / 3, maxScrollY()));
        invalidate();
        notifyScroll();
    }

    public float getPageScrollProgress() {
        int max = horizontal ? maxScrollX() : maxScrollY();
        // Fraction of the way along the paging axis; e.g. scrollY 500 of a maximum 2000 gives
        // 0.25, and content that fits the view gives 0.
        return max == 0 ? 0f : (horizontal ? getScrollX() : getScrollY()) / (float) max;
    }

    public double getVerticalReadingOffset() {
        return getScrollY();
    }

    public double getHorizontalReadingOffset() {
        return getScrollX();
    }

    public void setOnScrollProgressListener(OnScrollProgressListener listener) {
        scrollProgressListener = listener;
    }

    private void notifyScroll() {
        // Progress is sent on every call; onPageChanged only when the middle page differs from the
        // last one reported.
        if (scrollProgressListener != null) scrollProgressListener.onScrollProgressChanged(getPageScrollProgress());
        int page = getCurrentPageIndex();
        if (page != lastPage) {
            lastPage = page;
            source.onPageChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event; gestures are skipped during a pinch so it does not
        // also scroll, and all events are consumed.
        scales.onTouchEvent(event);
        if (!scales.isInProgress()) gestures.onTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // Steps a fling begun in onFling; each frame schedules the next until the scroller
        // finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            notifyScroll();
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(background);
        int top = getScrollY(), bottom = top + getHeight(), left = getScrollX(), right = left + getWidth();
        for (int i = 0; i < source.getPageCount(); i++) {
            int px = getPageLeft(i), py = getPageTop(i);
            int pw = (int) (source.getPageWidth(i) * zoom), ph = (int) (source.getPageHeight(i) * zoom);
            if (py > bottom || py + ph < top || px > right || px + pw < left) continue;
            canvas.save();
            canvas.translate(px, py);
            canvas.drawRect(0, 0, pw, ph, pagePaint);
            canvas.clipRect(0, 0, pw, ph);
            // After the scale the source draws in page units at zoom 1; restore undoes translate,
            // clip and scale before the next page.
            canvas.scale(zoom, zoom);
            source.drawPage(canvas, i);
            canvas.restore();
        }
    }
}
