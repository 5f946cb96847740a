/* WebViewClient that serves registered viewers through WebViewHelper and hands the rest on. */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Every callback consults WebViewHelper first and passes to the wrapped client only where the
 * helper leaves the case open; the client may be null, in which case the WebView's own default
 * behaviour applies.
 */
public final class ClientWrapper extends WebViewClient {
    public final byte kind;
    public final WebViewClient client;

    public ClientWrapper(WebViewClient client, byte kind) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // A non-null response means WebViewHelper serves this URL itself. When it returns null and
        // there is no client, null lets the WebView load the request normally.
        WebResourceResponse response = WebViewHelper.interceptRequest(view, request.getUrl());
        if (response != null || client == null) return response;
        return client.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true for a view WebViewHelper no longer reports as alive cancels the
        // navigation instead of loading into it.
        if (!WebViewHelper.isAlive(view)) return true;
        Uri uri = request.getUrl();
        // The helper's answer has three states: FALSE forces the WebView to load, TRUE or null
        // defer to the client first.
        Boolean override = WebViewHelper.shouldOverrideNavigation(view, uri);
        if (Boolean.FALSE.equals(override)) return false;
        boolean handled = client != null && client.shouldOverrideUrlLoading(view, request);
        // Example: override TRUE and client false gives true (blocked); override null and client
        // false gives false (loads).
        return handled || override != null;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Page lifecycle callbacks reach the client only while the view is alive, the same guard
        // used for the error callbacks below.
        if (client != null && WebViewHelper.isAlive(view)) client.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (client != null && WebViewHelper.isAlive(view)) client.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (client != null && WebViewHelper.isAlive(view)) client.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        if (client != null && WebViewHelper.isAlive(view)) client.onReceivedHttpError(view, request, response);
    }
}
