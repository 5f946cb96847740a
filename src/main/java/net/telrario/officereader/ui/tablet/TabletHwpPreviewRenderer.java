/*
 * Shows an HWP document preview in a WebView added to a container, where a local viewer page is
 * served from asset routes on a fixed host and fetches the document bytes from the session at a
 * per-session path. start builds and loads the view once and posts a timeout task. The page
 * reports status through a JavaScript bridge, which parses it on the bridge thread and posts the
 * outcome to a main-looper handler. That handler either shows the view and reports onReady with
 * the page count, or calls fail. fail and close act once each, guarded by flags, and
 * refreshPreview tears the view down, resets the flags and calls start again.
 */
package net.telrario.officereader.ui.tablet;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.HwpDocumentSession;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ContextAssetHandler;
import unnamed.RouteEntry;
import unnamed.ResourceRouter;
import unnamed.RouteHandler;
import unnamed.TimeoutRunnable;
import unnamed.WebChromeClientCompat;

/**
 * Holds a WebView that only close or refreshPreview destroys, so owners must call close when the
 * preview goes away.
 */
public final class TabletHwpPreviewRenderer implements AutoCloseable {
    /**
     * onReady always runs from the main-looper handler; onFailed runs wherever fail is called,
     * which is that handler for bridge and load errors but the caller's thread when start itself
     * throws.
     */
    public interface Callback {
        void onReady(int pageCount);

        void onFailed(boolean passwordRequired);
    }

    private static final String ASSET_HOST = "viewer-assets.example";
    /**
     * Posted in start and removed by fail, by a valid rendered status, and by close or refresh,
     * which clear the whole handler.
     */
    private static final long TIMEOUT_MILLIS = 15_000;
    public static final Set<String> ALLOWED_ASSETS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "index.html", "rhwp.css", "rhwp-loader.js", "rhwp-pager.js", "rhwp.js", "rhwp_bg.wasm"
    )));

    public final Context context;
    public final ViewGroup container;
    public final HwpDocumentSession session;
    public final ResourceRouter assetResolver;
    public final String documentPath;
    public final Callback callback;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TimeoutRunnable timeoutTask = new TimeoutRunnable((byte) 26, this);
    public WebView webView;
    /**
     * Volatile because the bridge reads it on the WebView's JavaScript thread while close sets it
     * on the caller's thread.
     */
    public volatile boolean closed;
    /**
     * started makes start run once per build, and failed blocks both further fail reports and a
     * late onReady.
     */
    public boolean started;
    public boolean failed;
    public boolean failureReported;

    public TabletHwpPreviewRenderer(Context context, ViewGroup container,
            HwpDocumentSession session, Callback callback) {
        this.context = context;
        this.container = container;
        this.session = session;
        this.callback = callback;
        // For a token "abc" this is "/document/abc/input", and it is only served when a request
        // hits ASSET_HOST with exactly this path.
        this.documentPath = "/document/" + session.getToken() + "/input";
        // Only one route exists: paths under "/assets/" on ASSET_HOST are resolved from the app's
        // assets.
        ArrayList<RouteEntry> routes = new ArrayList<>();
        routes.add(new RouteEntry("/assets/", new ContextAssetHandler(context)));
        ArrayList<RouteHandler> resolvedRoutes = new ArrayList<>();
        for (RouteEntry route : routes) {
            resolvedRoutes.add(new RouteHandler(ASSET_HOST, route.prefix, route.handler));
        }
        this.assetResolver = new ResourceRouter(resolvedRoutes);
    }

    public void start() {
        // A second start is ignored until refreshPreview clears started, and a closed renderer
        // never builds a view.
        if (closed || started) {
            return;
        }
        started = true;
        try {
            webView = new WebView(context);
            webView.setId(R.id.tablet_preview_hwp_webview);
            webView.setContentDescription(context.getString(R.string.tablet_preview_title));
            webView.setBackgroundColor(context
                    .getColor(R.color.colorDocumentBackground));
            // Kept hidden until the page reports a valid render, so a blank or half-drawn page is
            // not shown.
            webView.setVisibility(View.INVISIBLE);

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(false);
            settings.setAllowFileAccess(false);
            settings.setAllowContentAccess(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            settings.setJavaScriptCanOpenWindowsAutomatically(false);
            settings.setSupportMultipleWindows(false);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            webView.setWebChromeClient(new WebChromeClientCompat((byte) 8));
            webView.setWebViewClient(new android.webkit.WebViewClient() {
                // The page and its assets come from the asset routes; the document from the session.
                @Override
                public android.webkit.WebResourceResponse shouldInterceptRequest(WebView view,
                        android.webkit.WebResourceRequest request) {
                    Uri url = request.getUrl();
                    // The document path is answered before the asset routes, and every other URL
                    // goes to the resolver; whatever it returns, including null, is handed back to
                    // the WebView.
                    if (ASSET_HOST.equals(url.getHost()) && documentPath.equals(url.getPath())) {
                        try {
                            // The session's input stream is passed straight to the WebView, which
                            // reads it; no charset is given because the body is binary.
                            return new android.webkit.WebResourceResponse("application/octet-stream", null, session.openInput());
                        } catch (java.io.IOException e) {
                            // An I/O failure becomes an empty 404, so the page's fetch fails and
                            // the page can report an error status instead of waiting.
                            return new android.webkit.WebResourceResponse("text/plain", "UTF-8", 404, "Not Found",
                                    Collections.emptyMap(), new java.io.ByteArrayInputStream(new byte[0]));
                        }
                    }
                    return assetResolver.resolve(url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, android.webkit.WebResourceRequest request) {
                    // Returning true cancels every navigation the page starts, so the view stays
                    // on the viewer page loaded below.
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, android.webkit.WebResourceRequest request,
                        android.webkit.WebResourceError error) {
                    // Only a failed main-frame load is reported; sub-resource errors are left for
                    // the page to report through the bridge.
                    if (request.isForMainFrame()) handler.post(() -> fail(false));
                }
            });
            webView.addJavascriptInterface(new StatusBridge(), "RhwpBridge");
            container.addView(webView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The timeout is posted before loadUrl, so a load that never reports is still covered.
            handler.postDelayed(timeoutTask, TIMEOUT_MILLIS);
            int uiMode = context.getResources().getConfiguration().uiMode;
            boolean nightMode = (uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES;
            // Alpha is masked off, so a colour of 0xFF1E1E1E becomes "#1E1E1E" before being
            // URL-encoded into the query.
            String nightBackground = String.format(Locale.ROOT, "#%06X",
                    context.getColor(R.color.colorDocumentBackground)
                            & 0xFFFFFF);
            String documentUrl = "https://" + ASSET_HOST + documentPath;
            // loadGeneration=1 must match the value postStatus checks, or every status from the
            // page is dropped.
            webView.loadUrl("https://" + ASSET_HOST
                    + "/assets/hwp_viewer/index.html?preview=1&loadGeneration=1&documentUrl="
                    + Uri.encode(documentUrl)
                    + "&nightMode=" + (nightMode ? "1" : "0")
                    + "&nightBackground=" + Uri.encode(nightBackground)
                    + "&chromeTop=" + (0)
                    + "&chromeBottom=" + (0));
        } catch (RuntimeException ignored) {
            // Any runtime failure while building the view is reported as a non-password failure; a
            // partly added view stays until close or refresh removes it.
            fail(false);
        }
    }

    /**
     * Renders the preview again, e.g. after a theme change: the view is rebuilt so the page gets the
     * current colours. A failed preview is retried only when forced.
     */
    public void refreshPreview(boolean force) {
        // Does nothing before the first start or after close, and a failed preview is left alone
        // unless force is set.
        if (closed || !started || (failed && !force)) {
            return;
        }
        // Clears the timeout and any status posts still queued from the old view, so they cannot
        // land on the new one.
        handler.removeCallbacksAndMessages(null);
        WebView old = webView;
        webView = null;
        if (old != null) {
            old.stopLoading();
            old.removeJavascriptInterface("RhwpBridge");
            if (old.getParent() instanceof ViewGroup) {
                ((ViewGroup) old.getParent()).removeView(old);
            }
            old.destroy();
        }
        // Clearing started and failed lets start pass its guard and lets the new view report a
        // fresh failure.
        started = false;
        failed = false;
        failureReported = false;
        start();
    }

    /**
     * Reports at most once per build: later calls and calls after close are ignored until
     * refreshPreview resets failed.
     */
    public final void fail(boolean passwordRequired) {
        if (closed || failed) {
            return;
        }
        failed = true;
        failureReported = true;
        handler.removeCallbacks(timeoutTask);
        callback.onFailed(passwordRequired);
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        // closed is set before teardown so bridge calls arriving on the JavaScript thread return
        // early.
        closed = true;
        // Drops queued status posts and the timeout, so no callback fires after close.
        handler.removeCallbacksAndMessages(null);
        WebView toDestroy = webView;
        if (toDestroy != null) {
            webView = null;
            toDestroy.stopLoading();
            toDestroy.removeJavascriptInterface("RhwpBridge");
            if (toDestroy.getParent() instanceof ViewGroup) {
                ((ViewGroup) toDestroy.getParent()).removeView(toDestroy);
            }
            toDestroy.destroy();
        }
    }

    /**
     * Its methods run on a WebView background thread, so they only parse and validate there and
     * post every state change to the main handler.
     */
    public final class StatusBridge {
        @JavascriptInterface
        public void postStatus(String json) {
            // Payloads longer than 4096 characters are dropped before parsing.
            if (closed || json == null || json.length() > 4096) {
                return;
            }
            try {
                JSONObject status = new JSONObject(json);
                // A missing generation reads as -1 and, like any value other than 1, is ignored.
                if (status.optInt("loadGeneration", -1) != 1) {
                    return;
                }
                String kind = status.optString("type");
                if ("rendered".equals(kind)) {
                    int pageCount = status.optInt("pageCount", 0);
                    // A count outside 1 to 2000 counts as a failure, so 0 or 2500 pages calls
                    // fail(false) instead of onReady.
                    if (pageCount <= 0 || pageCount > 2_000) {
                        handler.post(() -> fail(false));
                        return;
                    }
                    handler.post(() -> {
                        // Checked again on the main thread because close or fail may have run
                        // between the post and this task.
                        if (!closed && !failed) {
                            handler.removeCallbacks(timeoutTask);
                            if (webView != null) {
                                webView.setVisibility(View.VISIBLE);
                            }
                            callback.onReady(pageCount);
                        }
                    });
                } else if ("password_required".equals(kind)) {
                    handler.post(() -> fail(true));
                } else if ("error".equals(kind)) {
                    handler.post(() -> fail(false));
                }
            } catch (JSONException ignored) {
            }
        }
    }

}
