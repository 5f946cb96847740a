// Restores an ODF load's saved zoom relative to the scale shown, then marks the load visually ready.
package unnamed;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.ui.activities.OdfVisualStateCallback;
import net.telrario.officereader.ui.activities.ViewOdfActivity;

/**
 * Carries the load generation and path it was made for, so it can tell whether that load is still
 * current when it runs.
 */
public final class ZoomRestoreRunnable implements Runnable {
    public final OdfVisualStateCallback owner;
    public final int loadGeneration;
    public final String path;
    public final float relativeScale;
    public final NestedScrollWebView webView;
    public final boolean scriptFlagSet;

    public ZoomRestoreRunnable(OdfVisualStateCallback owner, int loadGeneration, String path,
                               float relativeScale, NestedScrollWebView webView, boolean scriptFlagSet) {
        this.owner = owner;
        this.loadGeneration = loadGeneration;
        this.path = path;
        this.relativeScale = relativeScale;
        this.webView = webView;
        this.scriptFlagSet = scriptFlagSet;
    }

    @Override
    public void run() {
        ViewOdfActivity activity = owner.activity;
        // If a newer load or another path is showing, this does nothing and does not mark that
        // load ready.
        if (!activity.isCurrentLoad(loadGeneration, path)) return;
        // restoringScale is true only for the length of the zoomBy call.
        activity.restoringScale = true;
        // WebView.zoomBy multiplies the current scale, so 1.5 turns a shown 1.0 into 1.5, and 1.0
        // needs no call.
        if (relativeScale != 1.0f) webView.zoomBy(relativeScale);
        activity.restoringScale = false;
        if (scriptFlagSet) {
            // Optional chaining makes the call harmless if the page never defined the function; it
            // runs only when the script-side flag was set.
            WebViewHelper.evaluateJavascript(webView, "window.odtSetZoomRestoring?.(false);", null);
        }
        // Readiness is reported after the zoom, so whatever waits on it sees the restored scale.
        activity.onPageVisualReady(loadGeneration, path);
    }
}
