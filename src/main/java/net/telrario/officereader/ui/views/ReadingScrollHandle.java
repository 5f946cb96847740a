/*
 * Places an OfficeScrollHandle over an anchor view by adding a FrameLayout beside the anchor in
 * its ConstraintLayout parent, constrained to the anchor's four sides. Callers set its position
 * either as a 0..1 fraction (syncScrollPosition) or as a position within a range (updateScroll);
 * both do nothing unless the handle is enabled and not disposed. It can also track a WebView:
 * bindWebView registers a scroll-change listener on the WebView's ViewTreeObserver, and
 * updateWebViewScroll reads the WebView's scroll offset and range. If the anchor's parent is not a
 * ConstraintLayout or the anchor has no id, neither container nor handle is created, and methods
 * that need them do nothing. dispose removes listeners and the container, and afterwards most
 * setters return at once.
 */
package net.telrario.officereader.ui.views;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talmelia.highlightjs.HighlightJsView;

import java.util.Objects;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.R;

import unnamed.AttachStateListener;
import unnamed.ErrorLayoutListener;
import unnamed.ReadingScrollListener;
import unnamed.ServiceCallbackAdapter;

public final class ReadingScrollHandle {
    /**
     * Null when the anchor cannot host the overlay; otherwise a child of the anchor's
     * ConstraintLayout parent.
     */
    public final FrameLayout container;
    public final OfficeScrollHandle scrollHandle;
    public final View anchorView;
    /**
     * The orientation the handle is attached with; setVertical reattaches the handle when it
     * changes.
     */
    public boolean vertical;
    public final ReadingScrollListener scrollListener = new ReadingScrollListener(this);
    public final AttachStateListener attachListener =
            new AttachStateListener((byte) 5, this);
    public WebView webView;
    /**
     * Kept so the listener is removed from the same observer it was added to.
     */
    public ViewTreeObserver scrollObserver;
    /**
     * Returns the maximum scroll in pixels. The two custom views report their own ranges. A plain
     * WebView gets a vertical range of scaled content height minus view height, so content 2000 at
     * scale 1.5 in a 1200 px view gives 1800, and a horizontal range of 0.
     */
    public static int webViewMaxScroll(WebView webView) {
        return webViewMaxScroll(webView, true);
    }

    public static int webViewMaxScroll(WebView webView, boolean vertical) {
        if (webView instanceof NestedScrollWebView) {
            final NestedScrollWebView nested = (NestedScrollWebView) webView;
            return vertical
                    ? nested.getVerticalScrollRangePx()
                    : nested.getHorizontalScrollRangePx();
        }
        if (webView instanceof HighlightJsView) {
            final HighlightJsView highlightJsView = (HighlightJsView) webView;
            return vertical
                    ? highlightJsView.getVerticalScrollRangePx()
                    : highlightJsView.getHorizontalScrollRangePx();
        }
        return vertical
                ? Math.max(0, Math.round(webView.getContentHeight() * webView.getScale())
                        - webView.getHeight())
                : 0;
    }
    /**
     * Orientation passed to the last bindWebView call, stored even when the same WebView is bound
     * again.
     */
    public boolean webViewVertical;
    /**
     * WebView scroll offsets recorded when a WebView is bound while attached and each time the
     * enabled state changes.
     */
    public int savedScrollX;
    public int savedScrollY;
    public boolean enabled;
    /**
     * Once set it is never cleared, and most methods return early.
     */
    public boolean disposed;

    public ReadingScrollHandle(View anchorView, OnSeek seekCallback) {
        this(anchorView, true, seekCallback);
    }

    public ReadingScrollHandle(View anchorView, boolean vertical, OnSeek seekCallback) {
        this.anchorView = anchorView;
        this.vertical = vertical;

        ViewParent parent = anchorView.getParent();
        // A ConstraintLayout constraint can refer only to a view id, so an anchor without an id or
        // outside a ConstraintLayout gets no overlay.
        if (!(parent instanceof ConstraintLayout) || anchorView.getId() == View.NO_ID) {
            container = null;
            scrollHandle = null;
            return;
        }

        ConstraintLayout parentLayout = (ConstraintLayout) parent;
        container = new FrameLayout(anchorView.getContext());
        container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Constrain the container to all sides of the anchor view.
        ConstraintLayout.LayoutParams containerParams = new ConstraintLayout.LayoutParams(0, 0);
        int anchorId = anchorView.getId();
        containerParams.bottomToBottom = anchorId;
        containerParams.topToTop = anchorId;
        containerParams.endToEnd = anchorId;
        containerParams.startToStart = anchorId;
        parentLayout.addView(container, containerParams);

        scrollHandle = new OfficeScrollHandle(anchorView.getContext());
        scrollHandle.setId(R.id.reading_scroll_handle);
        scrollHandle.alwaysShown = true;
        // A null callback throws NullPointerException here, before any listener wraps it.
        Objects.requireNonNull(seekCallback);
        scrollHandle.setOnScrollProgressSelectedListener(
                new ServiceCallbackAdapter((byte) 13, seekCallback));
        scrollHandle.attachTo(container, vertical);
        // The handle starts disabled and turns on only after setEnabled(true) and a position
        // update with a scrollable range.
        scrollHandle.setHandleEnabled(false);
        container.addOnLayoutChangeListener(
                new ErrorLayoutListener((byte) 15, this));
    }

    public boolean isDragging() {
        return scrollHandle != null && scrollHandle.dragging;
    }

    public OfficeScrollHandle getScrollHandle() {
        return scrollHandle;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        if (disposed || this.vertical == vertical) return;
        // The handle is disabled before it is reattached in the new orientation, and it stays that
        // way until the next position update turns it on.
        hide();
        this.vertical = vertical;
        if (scrollHandle != null) {
            scrollHandle.attachTo(container, vertical);
        }
    }

    public void setEnabled(boolean enabled) {
        // Repeated calls with the same value change nothing, including the saved WebView offsets.
        if (disposed || this.enabled == enabled) return;
        this.enabled = enabled;
        if (webView != null) {
            savedScrollX = webView.getScrollX();
            savedScrollY = webView.getScrollY();
        }
        if (scrollHandle != null) {
            scrollHandle.setHandleEnabled(enabled);
        }
    }

    public boolean isEnabled() {
        return enabled && !disposed;
    }

    public void setNightMode(boolean nightMode) {
        if (scrollHandle != null && !disposed) {
            scrollHandle.setNightMode(nightMode);
        }
    }

    public void setOnDragStateChangedListener(
            OfficeScrollHandle.OnDragStateChangedListener listener) {
        if (scrollHandle != null && !disposed) {
            scrollHandle.setOnDragStateChangedListener(listener);
        }
    }

    public void setTrackInsets(int topInsetPx, int bottomInsetPx) {
        if (container == null || disposed) return;
        // Assumes the ConstraintLayout params set in the constructor. The container is non-null here.
        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) container.getLayoutParams();
        int top = Math.max(0, topInsetPx);
        int bottom = Math.max(0, bottomInsetPx);
        // No layout request is made when the margins already match.
        if (params.topMargin == top && params.bottomMargin == bottom) return;
        params.topMargin = top;
        params.bottomMargin = bottom;
        container.setLayoutParams(params);
    }

    public void syncScrollPosition(float relativePosition, boolean visible) {
        if (!isEnabled() || scrollHandle == null) return;
        // Passing visible as false disables the handle and sends no progress.
        scrollHandle.setHandleEnabled(visible);
        if (visible) {
            scrollHandle.queueScrollProgress(relativePosition);
        }
    }

    public void updateScroll(int position, int scrollRange) {
        if (!isEnabled() || scrollHandle == null) return;
        // A non-positive range disables the handle instead of dividing by zero.
        if (scrollRange <= 0) {
            scrollHandle.setHandleEnabled(false);
            return;
        }
        scrollHandle.setHandleEnabled(true);
        // The position is clamped into the range before it is normalised: 1200 of 1000 gives 1.0,
        // and -5 gives 0.
        int clamped = Math.max(0, Math.min(position, scrollRange));
        scrollHandle.setScrollProgress((float) clamped / scrollRange);
    }

    public void hide() {
        if (scrollHandle != null && !disposed) {
            scrollHandle.setHandleEnabled(false);
        }
    }

    public void bindWebView(WebView webView, boolean vertical) {
        if (disposed) return;
        webViewVertical = vertical;
        // Rebinding the same WebView keeps its listeners and saved offsets as they are.
        if (this.webView == webView) {
            return;
        }
        // Removes the scroll listener from the previous WebView's observer before switching.
        detachScrollListener();
        if (this.webView != null) {
            this.webView.removeOnAttachStateChangeListener(attachListener);
        }
        this.webView = webView;
        webView.addOnAttachStateChangeListener(attachListener);
        // An unattached WebView gets only the attach-state listener here; no scroll listener is
        // added for it at this point.
        if (webView.isAttachedToWindow()) {
            detachScrollListener();
            if (this.webView != null) {
                savedScrollX = this.webView.getScrollX();
                savedScrollY = this.webView.getScrollY();
            }
            scrollObserver = this.webView.getViewTreeObserver();
            scrollObserver.addOnScrollChangedListener(scrollListener);
        }
    }

    public void updateWebViewScroll() {
        if (anchorView instanceof WebView) {
            updateWebViewScroll((WebView) anchorView, vertical);
        }
    }

    public void updateWebViewScroll(WebView webView, boolean vertical) {
        // Skipped while the handle is being dragged, so the WebView's scroll offset does not
        // overwrite the handle under the user's finger.
        if (!isEnabled() || isDragging()) return;
        int range = webViewMaxScroll(webView, vertical);
        // A WebView with nothing to scroll leaves the handle as it is, without disabling it.
        if (range <= 0) return;
        setVertical(vertical);
        int position = vertical ? webView.getScrollY() : webView.getScrollX();
        updateScroll(position, range);
    }

    public void dispose() {
        // A second call returns at once, so teardown runs only once.
        if (disposed) return;
        disposed = true;

        detachScrollListener();
        if (webView != null) {
            webView.removeOnAttachStateChangeListener(attachListener);
        }
        webView = null;
        if (scrollHandle != null) {
            scrollHandle.dispose();
        }
        if (container != null) {
            // The container is removed only if it still sits in a ConstraintLayout; in any other
            // case it stays where it is.
            ViewParent parent = container.getParent();
            if (parent instanceof ConstraintLayout) {
                ((ConstraintLayout) parent).removeView(container);
            }
        }
    }

    public final void detachScrollListener() {
        // ViewTreeObserver throws IllegalStateException when used after it dies, so removal is
        // tried only on a live observer; the reference is cleared either way.
        if (scrollObserver != null && scrollObserver.isAlive()) {
            scrollObserver.removeOnScrollChangedListener(scrollListener);
        }
        scrollObserver = null;
    }

    /**
     * Callback given to the constructor and wrapped as the handle's scroll-progress-selected
     * listener; it receives a float relativePosition.
     */
    public interface OnSeek {
        void seek(float relativePosition);
    }
}
