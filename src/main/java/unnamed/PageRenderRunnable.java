/*
 * Runs a deferred layout step for ViewOdfActivity. It acts only while the captured page id still
 * equals layoutRequestId, the page is loaded, the activity is not closing, and the load generation
 * and path are current. It then checks that the WebView width has settled, increments
 * visualStateStamp and cancels any pending spacing work. Finally it hands a RenderStateCallback to
 * the WebView, either directly through postVisualStateCallback or inside a DeferredCallback passed
 * to updateWebViewSpacing.
 */
package unnamed;

import android.webkit.WebView;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.ui.activities.StableReadingChrome;
import net.telrario.officereader.ui.activities.ViewOdfActivity;

/** 在 WebView 宽度稳定后，为当前页面安排下一次可视状态回调。 */
public final class PageRenderRunnable implements Runnable {
    public final PageLoadState host;
    public final long page;
    public final int widthDp;
    public final boolean reflow;
    public final double scale;
    public final boolean useSpacing;
    public final double zoom;

    public PageRenderRunnable(PageLoadState host, long page, int widthDp, boolean reflow, double scale, boolean useSpacing, double zoom) {
        this.host = host;
        this.page = page;
        this.widthDp = widthDp;
        this.reflow = reflow;
        this.scale = scale;
        this.useSpacing = useSpacing;
        this.zoom = zoom;
    }

    @Override
    public final void run() {
        PageLoadState host = this.host;
        long page = this.page;
        int widthDp = this.widthDp;
        boolean reflow = this.reflow;
        double scale = this.scale;
        boolean useSpacing = this.useSpacing;
        double zoom = this.zoom;
        // A newer layout request changes layoutRequestId, so a stale runnable exits without doing
        // anything.
        if (page == host.activity.layoutRequestId) {
            ViewOdfActivity activity = host.activity;
            if (activity.pageLoaded && !activity.closing && activity.isCurrentLoad(host.generation, host.path)) {
                NestedScrollWebView webView = host.activity.binding.webView;
                int width = webView.getWidth();
                // 仅当当前宽度（dp）与请求时的宽度相差不超过 3 时继续
                if (!(Math.abs(width / webView.getResources().getDisplayMetrics().density - widthDp) > 3.0F)) {
                    ViewOdfActivity current = host.activity;
                    // The incremented stamp is written back before the callback is built, so the
                    // activity and the callback hold the same value.
                    long stamp = current.visualStateStamp + 1L;
                    current.visualStateStamp = stamp;
                    long renderGeneration = current.renderGeneration;
                    StableReadingChrome chrome = current.readingChrome;
                    // Any spacing update still pending is cancelled before a new one may be
                    // started below.
                    if (chrome.pendingSpacing != null) {
                        chrome.cancelPendingSpacing();
                    }
                    RenderStateCallback callback = new RenderStateCallback(host, page, stamp, renderGeneration, width, webView, reflow, scale, useSpacing, zoom);
                    WebView view = webView;
                    // With spacing on, the return skips the direct post, and the callback is
                    // reached only through the DeferredCallback given to updateWebViewSpacing.
                    if (useSpacing) {
                        host.activity.readingChrome.updateWebViewSpacing(view, new DeferredCallback((byte) 4, stamp, view, callback));
                        return;
                    }
                    view.postVisualStateCallback(stamp, callback);
                }
            }
        }
    }
}
