/*
 * Watches an EPUB WebView for changes in page dimensions. install() injects a script that
 * re-measures on resize, DOM mutation, load, font and viewport events, at most once per animation
 * frame. The script calls contentChanged(epoch) on the registered interface only when the measured
 * numbers differ from the last set. The constructor registers that interface. close() advances the
 * epoch, drops this observer's handler messages, disposes the script and unregisters the
 * interface. isCurrentEpoch lets callers reject messages from an older install, from a closed
 * observer, or from a viewer id that no longer matches the one recorded at install.
 */
package net.telrario.officereader.ui.activities.epub;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.WebViewHelper;
import unnamed.EpubMetricsJsBridge;

/**
 * Epoch-tagged bridge for EPUB content-dimension changes reported by an injected page script.
 * Messages are accepted only for the current epoch and viewer.
 */
public final class EpubContentMetricsObserver implements AutoCloseable {

    private static final String JS_INTERFACE = "OfficeReaderEpubMetrics";
    /**
     * The script first disposes any earlier copy in the page, so reinstalling never stacks
     * observers. It also disposes itself on pagehide. __EPOCH__ is its only placeholder and is
     * replaced in install().
     */
    private static final String INSTALL_SCRIPT = "(function(epoch) {\n"
            + "  if (window.__officeReaderEpubMetrics) window.__officeReaderEpubMetrics.dispose();\n"
            + "  var closed = false, frame = 0, previous = '', observedBody = null;\n"
            + "  var resizeObserver = null, mutationObserver = null;\n"
            + "  function measure() {\n"
            + "    frame = 0;\n"
            + "    if (closed) return;\n"
            + "    var root = document.documentElement, body = document.body, viewport = window.visualViewport;\n"
            + "    if (!root) return;\n"
            + "    if (resizeObserver && body !== observedBody) {\n"
            + "      if (observedBody) resizeObserver.unobserve(observedBody);\n"
            + "      observedBody = body;\n"
            + "      if (body) resizeObserver.observe(body);\n"
            + "    }\n"
            + "    // Only dimensions are inspected. No text, attributes, filenames or URLs cross to Java.\n"
            + "    var dimensions = [root.scrollWidth, root.scrollHeight, root.clientWidth, root.clientHeight,\n"
            + "        body ? body.scrollWidth : 0, body ? body.scrollHeight : 0,\n"
            + "        window.innerWidth, window.innerHeight, viewport ? viewport.width : 0,\n"
            + "        viewport ? viewport.height : 0, viewport ? viewport.scale : 0].join(',');\n"
            + "    if (dimensions === previous) return;\n"
            + "    previous = dimensions;\n"
            + "    if (window." + JS_INTERFACE + ") window." + JS_INTERFACE + ".contentChanged(epoch);\n  }\n"
            + "  function schedule() {\n"
            + "    if (!closed && !frame) frame = requestAnimationFrame(measure);\n  }\n"
            + "  if (typeof ResizeObserver === 'function') {\n"
            + "    resizeObserver = new ResizeObserver(schedule);\n"
            + "    if (document.documentElement) resizeObserver.observe(document.documentElement);\n  }\n"
            + "  if (typeof MutationObserver === 'function') {\n"
            + "    mutationObserver = new MutationObserver(schedule);\n"
            + "    if (document.documentElement) mutationObserver.observe(document.documentElement,\n"
            + "        {subtree:true, childList:true, attributes:true, characterData:true});\n  }\n"
            + "  document.addEventListener('load', schedule, true);\n"
            + "  window.addEventListener('resize', schedule);\n"
            + "  if (window.visualViewport) window.visualViewport.addEventListener('resize', schedule);\n"
            + "  if (document.fonts) {\n"
            + "    if (document.fonts.addEventListener) document.fonts.addEventListener('loadingdone', schedule);\n"
            + "    if (document.fonts.ready) document.fonts.ready.then(schedule);\n  }\n"
            + "  var api = {dispose:function() {\n"
            + "    if (closed) return;\n"
            + "    closed = true;\n"
            + "    if (frame) cancelAnimationFrame(frame);\n"
            + "    frame = 0;\n"
            + "    if (resizeObserver) resizeObserver.disconnect();\n"
            + "    if (mutationObserver) mutationObserver.disconnect();\n"
            + "    observedBody = null;\n"
            + "    document.removeEventListener('load', schedule, true);\n"
            + "    window.removeEventListener('resize', schedule);\n"
            + "    if (window.visualViewport) window.visualViewport.removeEventListener('resize', schedule);\n"
            + "    if (document.fonts && document.fonts.removeEventListener)\n"
            + "      document.fonts.removeEventListener('loadingdone', schedule);\n"
            + "    window.removeEventListener('pagehide', api.dispose);\n  }};\n"
            + "  window.__officeReaderEpubMetrics = api;\n"
            + "  window.addEventListener('pagehide', api.dispose);\n"
            + "  schedule();\n"
            + "})(__EPOCH__);\n";

    public final WebView webView;
    public final Runnable onContentChanged;
    /**
     * Bound to the main looper. removeCallbacksAndMessages(this) drops only messages whose token
     * is this observer and leaves other work on the looper alone.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AtomicBoolean scheduled = new AtomicBoolean();

    public boolean ready;
    public long contentKey;
    public long lastContentKey;
    /**
     * epoch and closed are volatile so that a read from another thread, such as a JavaScript
     * interface call, sees the latest value.
     */
    public volatile int epoch;
    public volatile boolean closed;

    public EpubContentMetricsObserver(WebView webView, Runnable onContentChanged) {
        this.webView = webView;
        this.onContentChanged = onContentChanged;
        // The name given here must match JS_INTERFACE as used inside the script. Without it,
        // contentChanged has nowhere to go.
        webView.addJavascriptInterface(new EpubMetricsJsBridge(this), JS_INTERFACE);
    }

    public final boolean isCurrentEpoch(int messageEpoch) {
        // All three conditions must hold, so once closed is set, every later message is rejected
        // whatever epoch it carries.
        return !closed && epoch == messageEpoch && WebViewHelper.isCurrentViewer(webView, contentKey);
    }

    /** Idempotent. */
    @Override
    public void close() {
        if (closed) return;
        closed = true;
        // Advancing the epoch also makes any contentChanged call already on its way from the page
        // fail the epoch check.
        epoch++;
        handler.removeCallbacksAndMessages(this);
        scheduled.set(false);
        // The script is disposed before the interface is removed. The JavaScript guard makes this
        // do nothing on a page that never got the script.
        WebViewHelper.evaluateJavascript(webView,
                "if(window.__officeReaderEpubMetrics)window.__officeReaderEpubMetrics.dispose();", null);
        webView.removeJavascriptInterface(JS_INTERFACE);
    }

    public void install() {
        // On a closed observer or a dead WebView this does nothing, and the epoch is left
        // unchanged.
        if (closed || !WebViewHelper.isAlive(webView)) return;
        // Pending messages and readiness from the previous install are reset, because they belong
        // to the old page content.
        handler.removeCallbacksAndMessages(this);
        scheduled.set(false);
        ready = false;
        // The viewer id is captured together with the new epoch, so messages count only while the
        // WebView still reports this id.
        contentKey = WebViewHelper.getViewerId(webView);
        // Pre-increment: since the field starts at 0, the first install tags the script 1 and a
        // second tags it 2, so messages still tagged 1 then fail isCurrentEpoch.
        int installedEpoch = ++epoch;
        WebViewHelper.evaluateJavascript(webView,
                INSTALL_SCRIPT.replace("__EPOCH__", Integer.toString(installedEpoch)), null);
    }
}
