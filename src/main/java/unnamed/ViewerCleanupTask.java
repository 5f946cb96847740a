/* Tears down a viewer's WebView on the main thread: stops it, drops its clients, detaches and destroys it. */
package unnamed;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class ViewerCleanupTask implements Runnable {
    public final WebView webView;
    public final byte kind;

    public ViewerCleanupTask(WebView webView, byte kind) {
        this.webView = webView;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The steps run in order: loading stops, the client callbacks are replaced, about:blank
        // loads, the view leaves its parent, and only then is it destroyed. The fresh
        // WebViewClient keeps the old client from seeing the blank page.
        try {
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl("about:blank");
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        } catch (RuntimeException e) {
            ErrorLog.warn("WebView cleanup failed", e);
        }
    }
}
