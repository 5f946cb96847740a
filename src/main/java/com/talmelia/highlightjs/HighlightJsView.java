// A WebView that shows a document page (source code, HWP pages): line-number and zoom switches and the
// scroll ranges the reading scroll handle follows.
package com.talmelia.highlightjs;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class HighlightJsView extends WebView {
    public boolean showLineNumbers;
    public boolean zoomSupportEnabled;

    public HighlightJsView(Context context) {
        super(context);
    }

    public HighlightJsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightJsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShowLineNumbers(boolean show) {
        showLineNumbers = show;
    }

    /** Pinch zoom on or off, without the on-screen zoom buttons. */
    public void setZoomSupportEnabled(boolean enabled) {
        zoomSupportEnabled = enabled;
        getSettings().setSupportZoom(enabled);
        getSettings().setBuiltInZoomControls(enabled);
        getSettings().setDisplayZoomControls(false);
    }

    /** How far the content scrolls vertically, in pixels (0 when it fits). */
    public int getVerticalScrollRangePx() {
        return Math.max(0, computeVerticalScrollRange() - computeVerticalScrollExtent());
    }

    public int getHorizontalScrollRangePx() {
        return Math.max(0, computeHorizontalScrollRange() - computeHorizontalScrollExtent());
    }
}
