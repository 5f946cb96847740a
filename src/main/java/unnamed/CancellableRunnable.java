/* Runs a task posted for a WebView only while that view is still alive. */
package unnamed;

import android.webkit.WebView;

public final class CancellableRunnable implements Runnable {
    public final byte kind;
    public final WebView webView;
    public final Runnable task;

    public CancellableRunnable(WebView webView, Runnable task, byte kind) {
        this.kind = kind;
        this.webView = webView;
        this.task = task;
    }

    @Override
    public final void run() {
        if (WebViewHelper.isAlive(webView)) {
            WebViewHelper.runSafely(task);
        }
    }
}
