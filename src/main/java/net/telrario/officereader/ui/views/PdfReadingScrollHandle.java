/*
 * Adapts a ReadingScrollHandle overlay to the PDF viewer's scroll-handle interface. setupLayout
 * creates the handle beside the PDFView, and the viewer reports movement through onViewportScroll
 * and syncPosition. updateScrollPosition turns the viewer's offset, zoom and document length into
 * a 0..1 position. It also keeps the last layout in a LayoutState2, so an unchanged layout moves
 * the handle only when the viewport really scrolled. suspend, resume and finishInitialization set
 * flags that limit which updates reach the handle, and each one invalidates the cache so the next
 * update treats the layout as new. Insets are kept here so they carry over when the handle is
 * rebuilt.
 */
package net.telrario.officereader.ui.views;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.github.barteksc.pdfviewer.PDFView;

import unnamed.LayoutState2;
import unnamed.PdfSeekListener;
import unnamed.ActionRefreshListener;
import unnamed.PdfFile;
import unnamed.PdfScrollHandle;

public final class PdfReadingScrollHandle implements PdfScrollHandle {
    /**
     * Cache of the last layout seen by updateScrollPosition. Its fields hold other values: style
     * is the PdfFile, columns and rows the view width and height, spacing the page count, visible
     * the orientation, scaleX the zoom, scaleY the scroll range and alpha the offset. enabled
     * marks the cache as valid, and focusable marks that the last update found a changed layout.
     */
    public final LayoutState2 layoutCache = new LayoutState2();
    public PDFView pdfView;
    public ReadingScrollHandle readingHandle;
    /**
     * True only while release or hide is running.
     */
    public boolean busy;
    /**
     * True until finishInitialization and again after each release; while set, scroll callbacks
     * are not treated as viewport scrolls and positions go through syncScrollPosition.
     */
    public boolean initializing = true;
    /**
     * While set, updateScrollPosition sends nothing to the handle, and setupLayout leaves the
     * handle disabled.
     */
    public boolean suspended;
    /**
     * Pixel insets clamped to zero or more. Left and right become margins on the handle's parent
     * view; top and bottom go to the handle's track.
     */
    public int leftInset;
    public int rightInset;
    public int topInset;
    public int bottomInset;

    @Override
    public void setupLayout(PDFView pdfView) {
        // The handle is rebuilt only for a different viewer or after a release. A repeated call on
        // the same viewer just reapplies insets, margins, night mode, enabled state and position.
        if (this.pdfView != pdfView || this.readingHandle == null) {
            destroyLayout();
            this.pdfView = pdfView;
            // Two separate PdfSeekListener instances are created, one as the seek callback and one
            // as the drag-state listener.
            this.readingHandle = new ReadingScrollHandle(pdfView, pdfView.swipeVertical,
                    new PdfSeekListener(this));
            this.readingHandle.setOnDragStateChangedListener(
                    new PdfSeekListener(this));
        }
        // When swipeVertical is set, the horizontal insets are reset to zero before margins are applied.
        if (pdfView.swipeVertical) {
            this.rightInset = 0;
            this.leftInset = 0;
        }
        // A newly built handle starts without margins, so the stored insets are applied on every
        // setup.
        this.readingHandle.setTrackInsets(this.topInset, this.bottomInset);
        applyMargins();
        this.readingHandle.setNightMode(pdfView.nightMode);
        this.readingHandle.setEnabled(!suspended);
        syncPosition();
    }

    @Override
    public void destroyLayout() {
        release(false);
    }

    @Override
    public void destroyLayoutOnWindowDetach() {
        release(true);
    }

    /**
     * On window detach, the handle's drag listener is removed and the handle disabled at once, and
     * a task holding the handle is posted to the main looper instead of calling dispose here.
     * Otherwise dispose runs directly.
     */
    public final void release(boolean releaseLayoutOnWindowDetach) {
        busy = true;
        if (pdfView != null) {
            pdfView.loadPages();
        }
        ReadingScrollHandle handle = readingHandle;
        // The field is cleared before the old handle is torn down, so any call back into this
        // object during teardown finds no handle.
        readingHandle = null;
        if (handle != null) {
            if (releaseLayoutOnWindowDetach) {
                handle.setOnDragStateChangedListener(null);
                handle.setEnabled(false);
                new Handler(Looper.getMainLooper()).post(
                        new ActionRefreshListener((byte) 2, handle));
            } else {
                handle.dispose();
            }
        }
        pdfView = null;
        // Returns to the start state: a later setupLayout begins with an invalid cache and treats
        // updates as initial until finishInitialization.
        initializing = true;
        layoutCache.enabled = false;
        busy = false;
    }

    @Override
    public void setScroll(float position) {
    }

    @Override
    public void setNightMode(boolean nightMode) {
        if (readingHandle != null) {
            readingHandle.setNightMode(nightMode);
        }
    }

    @Override
    public boolean shown() {
        // False when no handle exists, including when the anchor could not host one and
        // getScrollHandle returns null.
        OfficeScrollHandle scrollHandle = getScrollHandle();
        return scrollHandle != null && scrollHandle.getVisibility() == View.VISIBLE;
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
        busy = true;
        if (readingHandle != null) {
            readingHandle.hide();
        }
        busy = false;
    }

    @Override
    public void hideDelayed() {
    }

    @Override
    public void setPageNum(int pageNum) {
    }

    public OfficeScrollHandle getScrollHandle() {
        return readingHandle == null ? null : readingHandle.getScrollHandle();
    }

    public boolean isDragging() {
        return readingHandle != null && readingHandle.isDragging();
    }

    public void onViewportScroll() {
        // Viewport scrolls pass true, so an unchanged layout still moves the handle when its
        // offset changed.
        updateScrollPosition(true);
    }

    public void suspend() {
        suspended = true;
        // Invalidating the cache makes the next update after resume recompute from scratch instead
        // of matching a stale layout.
        layoutCache.enabled = false;
        if (readingHandle != null) {
            readingHandle.setEnabled(false);
        }
    }

    public void resume() {
        suspended = false;
        layoutCache.enabled = false;
        if (readingHandle != null) {
            readingHandle.setEnabled(true);
        }
        // Pushes the current position at once, because updates sent while suspended were dropped.
        syncPosition();
    }

    public void finishInitialization() {
        initializing = false;
        layoutCache.enabled = false;
        syncPosition();
    }

    public void setTrackInsets(int topInsetPx, int bottomInsetPx) {
        // Negative values clamp to 0; they are stored so setupLayout can apply them again to a
        // rebuilt handle.
        topInset = Math.max(0, topInsetPx);
        bottomInset = Math.max(0, bottomInsetPx);
        if (readingHandle != null) {
            readingHandle.setTrackInsets(topInset, bottomInset);
        }
    }

    public void setHorizontalTrackInsets(int leftInsetPx, int rightInsetPx) {
        leftInset = Math.max(0, leftInsetPx);
        rightInset = Math.max(0, rightInsetPx);
        applyMargins();
    }

    public final void applyMargins() {
        View scrollHandle = getScrollHandle();
        // Margins can be set only on the handle's parent view with MarginLayoutParams; in any
        // other case the insets stay stored but unapplied.
        if (scrollHandle == null) {
            return;
        }
        ViewParent parent = scrollHandle.getParent();
        if (!(parent instanceof View)) {
            return;
        }
        View container = (View) parent;
        ViewGroup.LayoutParams rawLayoutParams = container.getLayoutParams();
        if (!(rawLayoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) rawLayoutParams;
        // Both absolute and relative margins are set, with start and end swapped in right-to-left
        // layouts: left 10 and right 20 in RTL give start 20 and end 10.
        boolean rtl = container.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int startMargin = rtl ? rightInset : leftInset;
        int endMargin = rtl ? leftInset : rightInset;
        // setLayoutParams is skipped when nothing changed, so no extra layout pass is requested.
        if (layoutParams.leftMargin == leftInset
                && layoutParams.rightMargin == rightInset
                && layoutParams.getMarginStart() == startMargin
                && layoutParams.getMarginEnd() == endMargin) {
            return;
        }
        layoutParams.leftMargin = leftInset;
        layoutParams.rightMargin = rightInset;
        layoutParams.setMarginStart(startMargin);
        layoutParams.setMarginEnd(endMargin);
        container.setLayoutParams(layoutParams);
    }

    public void syncPosition() {
        updateScrollPosition(false);
    }

    public final void updateScrollPosition(boolean forwardScrolled) {
        ReadingScrollHandle handle = readingHandle;
        if (handle == null || pdfView == null || pdfView.recycled) {
            return;
        }

        PdfFile pdfFile = pdfView.getPdfFile();
        if (pdfFile == null) {
            return;
        }

        boolean vertical = pdfView.swipeVertical;
        float zoom = pdfView.getZoom();
        float doc = pdfFile.getDocLength(zoom);
        float offset = vertical ? pdfView.getCurrentYOffset() : pdfView.getCurrentXOffset();
        // A NaN or infinite value clears the cache and hides the handle without computing a
        // position.
        if (!Float.isFinite(doc) || !Float.isFinite(zoom) || !Float.isFinite(offset)) {
            layoutCache.enabled = false;
            hide();
            return;
        }

        float viewSize = vertical ? pdfView.getHeight() : pdfView.getWidth();
        // The scroll range is how far the content can move: a document of 5000 px in a 1000 px
        // viewport gives 4000.
        float scroll = Float.isFinite(doc) && viewSize > 0
                ? Math.max(0f, doc - viewSize)
                : 0f;
        // The offset is negated and divided by the range, then clamped to 0..1: an offset of -1000
        // with a range of 4000 gives 0.25. It is 0 when nothing can scroll.
        float relative = Float.isFinite(offset) && Float.isFinite(scroll) && scroll > 0
                ? Math.max(0f, Math.min(1f, -offset / scroll))
                : 0f;
        handle.setVertical(vertical);

        LayoutState2 nextKey = layoutCache;
        int columns = pdfView.getWidth();
        int rows = pdfView.getHeight();
        int spacing = pdfView.getPageCount();
        // Only a viewport-scroll call made after initialization and while not suspended counts as
        // a scroll.
        boolean dragging = forwardScrolled && !initializing && !suspended;
        // Cleared first so that a layout failing the guard below reads as unchanged in the final
        // branch.
        nextKey.focusable = false;
        boolean force = false;
        if (columns > 0 && rows > 0 && spacing > 0 && Float.isFinite(zoom)
                && zoom > 0 && Float.isFinite(scroll) && scroll >= 0
                && Float.isFinite(offset)) {
            // True when the cache is valid and every stored key matches the current layout. Zoom
            // and range are compared exactly with Float.compare, so any change at all counts as a
            // new layout.
            boolean focusable = nextKey.enabled
                    && nextKey.style == pdfFile
                    && nextKey.columns == columns
                    && nextKey.rows == rows
                    && nextKey.spacing == spacing
                    && nextKey.visible == vertical
                    && Float.compare(nextKey.scaleX, zoom) == 0
                    && Float.compare(nextKey.scaleY, scroll) == 0;
            nextKey.focusable = !focusable;
            // An unchanged layout keeps its cached offset unless the viewport scrolled.
            if (!focusable || dragging) {
                // force is set only when the layout is unchanged, a scroll happened, and the
                // offset moved more than 0.01 px from the cached offset. The cached offset is then
                // updated as well.
                force = focusable && Math.abs(nextKey.alpha - offset) > 0.01f;
                nextKey.style = pdfFile;
                nextKey.columns = columns;
                nextKey.rows = rows;
                nextKey.spacing = spacing;
                nextKey.visible = vertical;
                nextKey.scaleX = zoom;
                nextKey.scaleY = scroll;
                nextKey.alpha = offset;
                nextKey.enabled = true;
            }
        }

        if (!suspended) {
            // A forced move goes through updateScroll with the fraction scaled to a count out of
            // 1,000,000 (0.25 becomes 250000). Otherwise syncScrollPosition runs for non-scroll
            // updates, during initialization, after a layout change, or when there is no range,
            // which disables the handle. A scroll of 0.01 px or less in an unchanged layout sends
            // nothing.
            if (force && scroll > 0) {
                handle.updateScroll(Math.round(relative * 1_000_000f), 1_000_000);
            } else if (!dragging || initializing || layoutCache.focusable || scroll <= 0) {
                handle.syncScrollPosition(relative, scroll > 0);
            }
        }
    }
}
