/*
 * A WebViewClient tied to one FB2 load, identified by its document source and load token. It
 * serves the viewer's fixed document URL from that source as XML, starts the page script when the
 * page finishes, and blocks all navigation. If the activity has moved on to another source or
 * generation, the finish callback is ignored and the document request gets an empty 404, with a
 * failure task posted to the main thread.
 */
package net.telrario.officereader.ui.activities;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;

import net.telrario.officereader.ui.activities.epub.Fb2DocumentSource;

import unnamed.DispatchTask3;
import unnamed.WebViewHelper;

public final class Fb2WebViewClient extends WebViewClient {
    public final ViewFb2Activity activity;
    public final Fb2DocumentSource source;
    public final int loadToken;

    public Fb2WebViewClient(ViewFb2Activity activity, Fb2DocumentSource source, int loadToken) {
        this.activity = activity;
        this.source = source;
        this.loadToken = loadToken;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Late callbacks from an older load stop here, so they cannot touch the current page.
        if (!activity.isStillCurrent(url, source, loadToken)) {
            return;
        }

        if (activity.stableChrome != null) {
            activity.stableChrome.updateWebViewSpacing(view, null);
        }
        // Starts the page's FB2 load script after the spacing update, then applies the remembered
        // dark mode for this file.
        WebViewHelper.evaluateJavascript(view, "loadFB2Document();", null);
        activity.applyNightMode(activity.rememberService.isDarkMode(activity.filePath));
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String requestUrl = request.getUrl().toString();
        // Only the fixed document URL is intercepted; every other request, such as the viewer's
        // own assets, gets default handling.
        if (!"file:///android_asset/fb2_viewer/document.fb2".equals(requestUrl)) {
            return super.shouldInterceptRequest(view, request);
        }

        // The source is held in a local, so the failure path reports the same source that was
        // checked.
        Fb2DocumentSource requestSource = source;
        try {
            // Throwing sends a stale request into the same catch as a read failure.
            if (requestSource != activity.documentSource || loadToken != activity.loadGeneration) {
                throw new IOException("FB2 viewer closed");
            }
            return new WebResourceResponse(
                    "application/xml",
                    requestSource.detectCharset().name(),
                    requestSource.open());
        } catch (IOException | RuntimeException e) {
            // shouldInterceptRequest runs off the UI thread, so the failure task is posted to the
            // main handler with the captured source and token.
            activity.mainHandler.post(new DispatchTask3(this, requestSource, loadToken, (byte) 14));
            // The request is answered with an empty 404 body instead of the document.
            return new WebResourceResponse("text/plain", "UTF-8", 404, "Not Found",
                    Collections.<String, String>emptyMap(), new ByteArrayInputStream(new byte[0]));
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true cancels every navigation away from the viewer page.
        return true;
    }
}
