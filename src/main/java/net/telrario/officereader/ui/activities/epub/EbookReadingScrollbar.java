/*
 * Ties a draggable scroll handle to whichever WebView the supplier reports as the current page.
 * Page scrolls move the handle through onSectionScrolled, which also picks the axis to follow.
 * Dragging the handle maps its fraction back to a scroll offset on that same axis. The
 * verticalScroll flag is the state shared by the two directions, and it starts vertical.
 */
package net.telrario.officereader.ui.activities.epub;

import android.webkit.WebView;

import androidx.viewpager2.widget.ViewPager2;

import java.util.function.Supplier;

import net.telrario.officereader.ui.views.ReadingScrollHandle;


/** Facade over the draggable ReadingScrollHandle for e-book WebView pages. */
public final class EbookReadingScrollbar {

    public final ViewPager2 viewPager;
    public final Supplier<WebView> webViewSupplier;
    public final ReadingScrollHandle scrollHandle;
    /**
     * Axis last chosen by onSectionScrolled; the drag callback reads it.
     */
    public boolean verticalScroll = true;

    public EbookReadingScrollbar(ViewPager2 viewPager, Supplier<WebView> webViewSupplier) {
        this.viewPager = viewPager;
        this.webViewSupplier = webViewSupplier;
        // Dragging the handle scrolls the current page along the axis it last followed.
        scrollHandle = new ReadingScrollHandle(viewPager, fraction -> {
            WebView webView = webViewSupplier.get();
            // With no current page, the drag has no effect.
            if (webView == null) return;
            int max = ReadingScrollHandle.webViewMaxScroll(webView, verticalScroll);
            // Example: with max 2000 and fraction 0.25, the page scrolls to y 500 and x stays
            // unchanged.
            if (verticalScroll) webView.scrollTo(webView.getScrollX(), Math.round(max * fraction));
            else webView.scrollTo(Math.round(max * fraction), webView.getScrollY());
        });
    }

    public boolean isDragging() {
        return scrollHandle.isDragging();
    }

    public void setEnabled(boolean enabled) {
        scrollHandle.setEnabled(enabled);
    }

    public void setNightMode(boolean nightMode) {
        scrollHandle.setNightMode(nightMode);
    }

    public void setTrackInsets(int leftInset, int rightInset) {
        scrollHandle.setTrackInsets(leftInset, rightInset);
    }

    public void hide() {
        scrollHandle.hide();
    }

    /** Follows the axis that moved most among the scrollable ones of the current page. */
    public void onSectionScrolled(WebView webView, int newLeft, int newTop, int oldLeft, int oldTop) {
        // Ignored while dragging, so the handle does not chase the scroll that its own drag is
        // driving.
        if (!scrollHandle.isEnabled() || scrollHandle.isDragging()) return;
        // Only the current page counts, and only while the pager is idle. During a swipe the
        // comparison is against null, so every non-null WebView is ignored.
        if (webView != (viewPager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE ? webViewSupplier.get() : null)) return;

        int horizontalDelta = Math.abs(newLeft - oldLeft);
        int verticalDelta = Math.abs(newTop - oldTop);
        // An axis counts only if it moved in this event and has room to scroll.
        boolean horizontalScrollable = horizontalDelta > 0 && ReadingScrollHandle.webViewMaxScroll(webView, false) > 0;
        boolean verticalScrollable = verticalDelta > 0 && ReadingScrollHandle.webViewMaxScroll(webView, true) > 0;
        if (!horizontalScrollable && !verticalScrollable) return;
        // Example: a move of 3 px across and 10 px down, with both axes scrollable, picks
        // vertical. A tie also picks vertical.
        verticalScroll = verticalScrollable && (!horizontalScrollable || verticalDelta >= horizontalDelta);
        scrollHandle.updateWebViewScroll(webView, verticalScroll);
    }

    public void dispose() {
        scrollHandle.dispose();
    }
}
