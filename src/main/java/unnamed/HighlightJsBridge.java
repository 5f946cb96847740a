/*
 * Receives JavaScript callbacks, which Android runs on a background thread, and posts them to the
 * view's UI thread as runnables tagged with a kind byte.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import com.talmelia.highlightjs.HighlightJsView;

public final class HighlightJsBridge {
    public final HighlightJsView webView;

    public HighlightJsBridge(HighlightJsView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void ready(long jobId) {
        webView.post(new LongRunnable(this, jobId, (byte) 0));
    }

    @JavascriptInterface
    public void page(long jobId, int page) {
        // Tag 2 tells LongIntRunnable to carry both the job id and the page number.
        webView.post(new LongIntRunnable(this, jobId, page, (byte) 2));
    }
}
