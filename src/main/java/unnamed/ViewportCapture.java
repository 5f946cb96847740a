package unnamed;

import android.webkit.WebView;

// Where a reading WebView stood when the chrome started to hide: its top, height and scroll offset,
// so the same text can be kept in place once the viewport has grown.
public final class ViewportCapture {
    public final WebView webView;
    public final int maxScroll;
    public final int top;
    public final int height;
    public int scrollY;

    public ViewportCapture(int maxScroll, WebView webView) {
        this.webView = webView;
        this.maxScroll = maxScroll;
        this.top = webView.getTop();
        this.height = webView.getHeight();
        this.scrollY = webView.getScrollY();
    }

    /** Still usable: the WebView is alive, attached and was laid out when captured. */
    public boolean isValid() {
        return height > 0 && webView.isAttachedToWindow() && WebViewHelper.isAlive(webView);
    }
}
