/*
 * Receives the string result of a JavaScript evaluation made while an EML message is rendered in a
 * WebView. It acts only while the renderer still treats this webView, url and model as current and
 * the activity is not destroyed. A result other than "true" marks the page as not loaded and
 * retries through EmlRenderRunnable mode 2 after 100 ms. A result of "true" applies the file's
 * remembered dark mode and queues mode 3 to run after rendering.
 */
package net.telrario.officereader.ui.activities;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.ralderen.emlparser.EmlParsingModel;

import unnamed.EmlRenderRunnable;
import unnamed.EmlRenderer;

public final class EmlWebViewCallback implements ValueCallback {
    public final EmlRenderer renderer;
    public final WebView webView;
    public final String url;
    public final EmlParsingModel model;

    public EmlWebViewCallback(EmlRenderer renderer, WebView webView, String url, EmlParsingModel model) {
        this.renderer = renderer;
        this.webView = webView;
        this.url = url;
        this.model = model;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String result = (String) value;
        EmlRenderer renderer = this.renderer;
        ViewEmailEmlActivity activity = (ViewEmailEmlActivity) renderer.activity;
        // Results from a superseded render, or arriving after destruction, are ignored entirely,
        // so no retry loop outlives the page.
        if (renderer.isCurrent(webView, url, model) && !activity.destroyed) {
            // Only the exact string "true" counts as ready. A null result or any other text takes
            // the retry path.
            if (!"true".equals(result)) {
                activity.pageLoaded = false;
                activity.handler.postDelayed(new EmlRenderRunnable(renderer, webView, url, model, (byte) 2), 100L);
                return;
            }
            activity.applyNightMode(activity.rememberService.isDarkMode(activity.filePath));
            activity.runAfterRender(new EmlRenderRunnable(renderer, webView, url, model, (byte) 3));
        }
    }
}
