/*
 * Reapplies a scroll position to a WebView when a posted visual-state callback completes, but only
 * while the activity still matches what was captured at posting time. onComplete compares the
 * three stamps with pinchGeneration, lastPresentationStamp and lastReadingStamp. It also checks
 * the view width, the reading-option flags, the current load, the resumed flag, dragging and the
 * scale, and returns silently on any mismatch. After that it scrolls, re-posts itself once, and
 * calls schedulePinchEnd.
 */
package unnamed;

import android.webkit.WebView;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.ui.activities.ViewOdfActivity;

public final class ScrollStateCallback extends WebView.VisualStateCallback {
    /**
     * The only mutable field; it limits re-posting to one extra round per instance.
     */
    public boolean posted;
    public final long documentId;
    public final long zoomId;
    public final NestedScrollWebView webView;
    public final double contentHeight;
    public final double contentWidth;
    public final int viewWidth;
    public final long pageId;
    public final boolean clampHorizontal;
    public final boolean clampVertical;
    public final ScrollRestoreTask owner;

    public ScrollStateCallback(final ScrollRestoreTask owner, final long documentId, final long zoomId, final long pageId, final int viewWidth, final NestedScrollWebView webView, final boolean clampHorizontal, final double contentWidth, final boolean clampVertical, final double contentHeight) {
        this.owner = owner;
        this.documentId = documentId;
        this.zoomId = zoomId;
        this.pageId = pageId;
        this.viewWidth = viewWidth;
        this.webView = webView;
        this.clampHorizontal = clampHorizontal;
        this.contentWidth = contentWidth;
        this.clampVertical = clampVertical;
        this.contentHeight = contentHeight;
    }

    @Override
    public final void onComplete(final long n) {
        // Any failed check returns before scrolling, so schedulePinchEnd is not called either.
        if (this.documentId != this.owner.activity.pinchGeneration) {
            return;
        }
        if (this.zoomId != this.owner.activity.lastPresentationStamp) {
            return;
        }
        if (this.pageId != this.owner.activity.lastReadingStamp) {
            return;
        }
        if (this.viewWidth != this.webView.getWidth()) {
            return;
        }
        if (!this.owner.activity.readingOptionsApplied) {
            return;
        }
        if (this.owner.activity.readingOptionsPending) {
            return;
        }
        if (!this.owner.activity.isCurrentLoad(this.owner.loadKey, this.owner.loadSource)) {
            return;
        }
        if (!this.owner.activity.odfResumed) {
            return;
        }
        if (this.owner.activity.isReadingScrollDragging()) {
            return;
        }
        final float scale = this.webView.getScale();
        if (!ViewOdfActivity.isValidScale(scale)) {
            return;
        }
        // The target scroll starts at the scroll ranges. An axis whose clamp flag is false is
        // capped at content size times scale, so range 900, content width 400 and scale 2 give
        // 800.
        int width = this.webView.getHorizontalScrollRangePx();
        int height = this.webView.getVerticalScrollRangePx();
        if (!this.clampHorizontal) {
            width = (int)Math.min(width, Math.round(this.contentWidth * scale));
        }
        if (!this.clampVertical) {
            height = (int)Math.min(height, Math.round(this.contentHeight * scale));
        }
        if (this.owner.activity.readingChrome.viewportHeightSupplier != null) {
            this.owner.activity.readingChrome.resetViewportCapture();
        }
        // scrollTo is skipped when the view already sits at the target.
        if (this.webView.getScrollX() != width || this.webView.getScrollY() != height) {
            this.webView.scrollTo(width, height);
        }
        // Post once more so the scroll is applied again after the next frame
        if (!this.posted) {
            this.posted = true;
            // The callback is posted again with zoomId as its request id, so the second round runs
            // the same checks.
            this.webView.postVisualStateCallback(this.zoomId, this);
            this.webView.invalidate();
        }
        // Reached on both rounds when the checks pass, so schedulePinchEnd can run twice for one
        // callback.
        this.owner.activity.schedulePinchEnd();
    }
}
