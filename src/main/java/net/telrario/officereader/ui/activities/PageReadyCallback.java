/* Answer of the e-mail page's readiness check: a parsed page enables the document actions, one still loading is asked again shortly. */
package net.telrario.officereader.ui.activities;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.ralderen.emlparser.EmlParsingModel;

import unnamed.PageLoadWebClient;

/**
 * RETRY_MS is the 50 ms pause before the page is checked again.
 */
public final class PageReadyCallback implements ValueCallback<String> {
    public static final long RETRY_MS = 50;
    public final PageLoadWebClient client;
    public final WebView webView;
    public final String url;
    public final EmlParsingModel model;

    public PageReadyCallback(PageLoadWebClient client, WebView webView, String url, EmlParsingModel model) {
        this.client = client;
        this.webView = webView;
        this.url = url;
        this.model = model;
    }

    @Override
    public void onReceiveValue(String value) {
        // An answer is dropped once the client no longer shows this WebView, URL and model.
        if (!client.isCurrentPage(webView, url, model)) return;
        // The cast assumes the client's host is the EML viewer.
        ViewEmailEmlActivity host = (ViewEmailEmlActivity) client.host;
        // navigationPending is cleared whatever the answer is.
        host.navigationPending = false;
        if ("true".equals(value)) {
            host.initialScalePending = false;
            host.updateToolbarState(true);
        } else {
            // Any answer other than "true", including null, calls revealPage again for the same
            // URL after RETRY_MS.
            webView.postDelayed(() -> client.revealPage(webView, url), RETRY_MS);
        }
    }
}
