/*
 * Renders Markdown text in a WebView loaded from a fixed local page, answering only a short list
 * of exact asset paths and blocking everything else. It also tracks the reading position (line,
 * fraction of a line in thousandths, and scroll offset) so the position can be saved on close and
 * restored later. The page reports status and positions through a bridge, which validates the
 * values on the JavaScript thread and posts tasks to a main-looper handler. Each restore
 * increments a generation counter that is sent to the page and carried by the scroll runnables.
 * close snapshots the position before destroying the view, so the getters keep answering
 * afterwards.
 */
package net.telrario.officereader.ui.tablet;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.telrario.officereader.R;

import unnamed.CodeUtils;
import unnamed.ContextAssetHandler;
import unnamed.MarkdownDownloadListener;
import unnamed.PreviewTimeoutTask;
import unnamed.PreviewWebViewClient;
import unnamed.ResourceRouter;
import unnamed.RouteEntry;
import unnamed.RouteHandler;
import unnamed.ScrollChangeListener;
import unnamed.ScrollPositionRunnable;
import unnamed.ScrollRestoreRunnable;
import unnamed.WebChromeClientCompat;

public final class TabletMarkdownPreviewRenderer implements AutoCloseable {
    public interface Callback {
        void onReady();

        void onFailed();
    }

    /**
     * The host ends in the reserved ".invalid" domain, so it cannot resolve on the network and is
     * only answered through resolveRequest.
     */
    private static final String ASSET_HOST = "tablet-md-preview.officereader.invalid";
    private static final long TIMEOUT_MILLIS = 10_000;
    /**
     * Exact decoded paths that resolveRequest may serve; any other path gets an empty 403.
     */
    public static final Set<String> ALLOWED_PATHS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "/assets/tablet_md_preview/index.html",
            "/assets/tablet_md_preview/preview.css",
            "/assets/tablet_md_preview/preview.js",
            "/assets/md_viewer/js/markdown-it.min.js"
    )));

    public final Context context;
    public final ViewGroup container;
    /**
     * Upper bound, exclusive, for the line numbers accepted by restoreReadingPosition and
     * postPosition.
     */
    public final int lineCountValue;
    public final ResourceRouter assetResolver;
    public final Callback callback;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final PreviewTimeoutTask timeoutTask = new PreviewTimeoutTask(this, (byte) 0);
    public WebView webView;
    public String markdownText;
    public int savedScrollY;
    /**
     * -1 means no line-based position is held; restoreLine and restoreFraction hold the target
     * while a restore is running.
     */
    public int savedReadingLine = -1;
    public int savedReadingFraction;
    public int restoreLine = -1;
    public int restoreFraction;
    /**
     * Reset to -1 by each restore; getReadingLine compares the live scroll offset against it to
     * decide whether the saved line is still valid.
     */
    public int lastScrollY = -1;
    /**
     * Incremented on every restore and wraps to 1 after 1,000,000,000, the largest generation
     * postPosition accepts.
     */
    public int restoreGeneration;
    public boolean restoring;
    public boolean scrollPending;
    public volatile boolean closed;
    public boolean started;
    public boolean loaded;
    public boolean failed;

    public TabletMarkdownPreviewRenderer(Context context, ViewGroup container,
            String markdownText, Callback callback) {
        this.context = context;
        this.container = container;
        this.markdownText = markdownText;
        this.callback = callback;
        // Each CR counts as a line break, and so does each LF not preceded by CR, so CRLF counts
        // once: "a\r\nb\nc" gives 1 + 1 + 1 = 3 lines. Null or over-long text counts as a single
        // line.
        int countedLines = 1;
        if (markdownText == null || markdownText.length() > 65536) {
            countedLines = 1;
        } else {
            for (int i = 0; i < markdownText.length(); i++) {
                char character = markdownText.charAt(i);
                if (character == '\r'
                        || (character == '\n' && (i == 0 || markdownText.charAt(i - 1) != '\r'))) {
                    countedLines++;
                }
            }
        }
        this.lineCountValue = countedLines;
        ArrayList<RouteEntry> routes = new ArrayList<>();
        routes.add(new RouteEntry("/assets/", new ContextAssetHandler(context)));
        ArrayList<RouteHandler> resolvedRoutes = new ArrayList<>();
        for (RouteEntry route : routes) {
            resolvedRoutes.add(new RouteHandler(ASSET_HOST, route.prefix, route.handler));
        }
        this.assetResolver = new ResourceRouter(resolvedRoutes);
    }

    public void start() {
        if (closed || started) {
            return;
        }
        started = true;
        String input = markdownText;
        // The same 65536-character limit as the constructor; over-long or null text fails without
        // creating a view.
        if (input == null || input.length() > 65536) {
            fail();
            return;
        }

        try {
            webView = new WebView(context);
            webView.setId(R.id.tablet_preview_markdown_webview);
            webView.setContentDescription(context.getString(R.string.tablet_preview_title));
            webView.setBackgroundColor(context.getColor(R.color.colorBackground));
            webView.setVisibility(View.INVISIBLE);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(false);
            settings.setDatabaseEnabled(false);
            settings.setAllowFileAccess(false);
            settings.setAllowContentAccess(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            // Network and image loads are blocked and zoom is off, so the page runs only on the
            // intercepted local assets.
            settings.setBlockNetworkLoads(true);
            settings.setBlockNetworkImage(true);
            settings.setLoadsImagesAutomatically(false);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            settings.setJavaScriptCanOpenWindowsAutomatically(false);
            settings.setSupportMultipleWindows(false);
            settings.setSupportZoom(false);
            // 접근성 텍스트 크기(fontScale)를 WebView 본문 글자에 반영 (clamp)
            float fontScale = context.getResources().getConfiguration().fontScale;
            // fontScale becomes a percentage clamped to 50–300, so 1.3 gives 130, 4.0 gives 300
            // and 0.3 gives 50.
            settings.setTextZoom(Math.max(50, Math.min(300, Math.round(fontScale * 100))));
            webView.setOnScrollChangeListener(new ScrollChangeListener((byte) 0, this));
            webView.setDownloadListener(new MarkdownDownloadListener((byte) 0));
            webView.setWebChromeClient(new WebChromeClientCompat((byte) 9));
            webView.setWebViewClient(new PreviewWebViewClient((byte) 1, this));
            webView.addJavascriptInterface(new StatusBridge(), "TabletMarkdownStatus");
            container.addView(webView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The timeout is posted before loadUrl, so a page that never reports is still covered.
            handler.postDelayed(timeoutTask, TIMEOUT_MILLIS);
            webView.loadUrl("https://" + ASSET_HOST + "/assets/tablet_md_preview/index.html");
        } catch (RuntimeException ignored) {
            fail();
        }
    }

    // Formats a color resource as "#RRGGBB"
    public final String formatColor(int colorRes) {
        // Alpha is masked off, so 0xFF202124 yields "#202124".
        return String.format(Locale.ROOT, "#%06X", context.getColor(colorRes) & 0xFFFFFF);
    }

    /**
     * Reports at most once, and never after close.
     */
    public final void fail() {
        if (closed || failed) {
            return;
        }
        failed = true;
        handler.removeCallbacks(timeoutTask);
        callback.onFailed();
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        // The position is captured before closed is set and the view is dropped, because
        // getScrollY reads the live view only while it exists; a user scroll since the last
        // restore makes the saved line -1.
        savedReadingLine = getReadingLine();
        savedReadingFraction = getReadingFraction();
        savedScrollY = getScrollY();
        restoring = false;
        closed = true;
        markdownText = null;
        // Removes the timeout and any queued bridge tasks, so none run after close.
        handler.removeCallbacksAndMessages(null);
        WebView toDestroy = webView;
        if (toDestroy != null) {
            webView = null;
            toDestroy.stopLoading();
            toDestroy.removeJavascriptInterface("TabletMarkdownStatus");
            if (toDestroy.getParent() instanceof ViewGroup) {
                ((ViewGroup) toDestroy.getParent()).removeView(toDestroy);
            }
            toDestroy.destroy();
        }
    }

    /**
     * During a restore this returns the target line; after close the view is null, so the snapshot
     * taken in close is returned.
     */
    public int getReadingLine() {
        if (restoring) {
            return restoreLine;
        }
        // 사용자가 스크롤하면 즉시 폐기(저장본이 레이스로 되살아나지 않게)
        WebView view = this.webView;
        if (view != null && Math.max(0, view.getScrollY()) != lastScrollY) {
            return -1;
        }
        return savedReadingLine;
    }

    public int getReadingFraction() {
        if (restoring) {
            return restoreFraction;
        }
        // The fraction only has meaning together with a line, so it reads 0 whenever no line is
        // held.
        return getReadingLine() >= 0 ? savedReadingFraction : 0;
    }

    public int getScrollY() {
        WebView current = webView;
        // The live offset is used only once loaded and not mid-restore; otherwise the last saved
        // or requested offset is returned.
        if (current != null && loaded && !restoring) {
            return Math.max(0, current.getScrollY());
        }
        return savedScrollY;
    }

    public boolean isReady() {
        return loaded && !failed && !closed;
    }

    public boolean isRestoring() {
        return restoring && !closed;
    }

    public void restoreReadingPosition(int line, int fraction) {
        // A line outside 0 to lineCountValue - 1 falls back to restoring the saved scroll offset
        // instead.
        if (line < 0 || line >= lineCountValue) {
            restoreScrollY(savedScrollY);
            return;
        }
        savedReadingLine = line;
        // The fraction is clamped to thousandths, so 1500 becomes 1000 and -5 becomes 0.
        savedReadingFraction = Math.max(0, Math.min(1000, fraction));
        restoreLine = savedReadingLine;
        restoreFraction = savedReadingFraction;
        int activeGeneration = restoreGeneration >= 1_000_000_000 ? 1 : restoreGeneration + 1;
        restoreGeneration = activeGeneration;
        restoring = true;
        lastScrollY = -1;
        // Before the page has loaded only the state is stored; the page call is guarded so a
        // missing TabletMarkdownPreview object raises no script error.
        if (webView != null && loaded && !closed) {
            webView.evaluateJavascript(CodeUtils.appendMixed(
                    new StringBuilder("window.TabletMarkdownPreview && "
                            + "window.TabletMarkdownPreview.restorePosition(")
                            .append(savedReadingLine)
                            .append(","), savedReadingFraction, ",", activeGeneration, ");"),
                    null);
        }
    }

    public void restoreScrollY(int targetY) {
        // Clears the line-based position so the getters report -1 and 0 while the scroll offset is
        // restored instead.
        savedReadingLine = -1;
        savedReadingFraction = 0;
        restoreLine = -1;
        restoreFraction = 0;
        savedScrollY = Math.max(0, targetY);
        int activeGeneration = restoreGeneration >= 1_000_000_000 ? 1 : restoreGeneration + 1;
        restoreGeneration = activeGeneration;
        restoring = true;
        lastScrollY = -1;
        if (webView == null || !loaded || closed) {
            return;
        }
        WebView target = webView;
        int requestedY = this.savedScrollY;
        // The request is posted to the view's own queue with the generation and the offset,
        // clamped to at least 0.
        target.post(new ScrollRestoreRunnable(this, target, activeGeneration, requestedY, (byte) 2));
    }

    public final WebResourceResponse resolveRequest(Uri target, String method) {
        // Only a plain GET over https to ASSET_HOST on the default port is served, with no user
        // info, query or fragment, with no percent-escapes in the path (decoded equals encoded)
        // and with a path on the list. After close, or when the resolver finds nothing, the reply
        // is an empty 403.
        if (!closed && target != null && "GET".equals(method)
                && "https".equals(target.getScheme())
                && ASSET_HOST.equals(target.getHost())
                && target.getPort() == -1
                && target.getUserInfo() == null
                && target.getQuery() == null
                && target.getFragment() == null
                && target.getPath() != null
                && target.getPath().equals(target.getEncodedPath())
                && ALLOWED_PATHS.contains(target.getPath())) {
            WebResourceResponse response = assetResolver.resolve(target);
            if (response != null) {
                return response;
            }
        }
        return new WebResourceResponse("text/plain", "UTF-8", 403, "Blocked",
                Collections.emptyMap(), new ByteArrayInputStream(new byte[0]));
    }

    public final class StatusBridge {
        @JavascriptInterface
        public void postStatus(String payload) {
            // Payloads over 16 characters are dropped; only "ready" and "error" are acted on, and
            // each is posted to the main handler as its own task.
            if (closed || !started || payload == null || payload.length() > 16) {
                return;
            }
            if ("ready".equals(payload)) {
                handler.post(new PreviewTimeoutTask(TabletMarkdownPreviewRenderer.this, (byte) 1));
            } else if ("error".equals(payload)) {
                handler.post(new PreviewTimeoutTask(TabletMarkdownPreviewRenderer.this, (byte) 2));
            }
        }

        @JavascriptInterface
        public void postPosition(int line, int fraction, int scrollY, int generation) {
            if (closed || !started) {
                return;
            }
            // Accepts line -1 to lineCountValue - 1, with -1 only when fraction is 0, fraction 0
            // to 1000, scrollY 0 to 100,000,000 and generation 0 to 1,000,000,000. For example,
            // line -1 with fraction 5 is rejected.
            if (line < -1 || line >= lineCountValue || fraction < 0
                    || fraction > 1000
                    || line == -1 && fraction != 0 || scrollY < 0
                    || scrollY > 100_000_000 || generation < 0
                    || generation > 1_000_000_000) {
                return;
            }
            // Validated values are handed to the main thread together with the generation the page
            // reported.
            handler.post(new ScrollPositionRunnable(TabletMarkdownPreviewRenderer.this, generation, scrollY, line, fraction));
        }
    }
}
