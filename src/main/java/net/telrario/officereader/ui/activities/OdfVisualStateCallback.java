/*
 * Runs when the ODF web view reports its visual state ready, and starts restoring the saved zoom
 * for the load that asked for it. A callback whose page and token no longer match the current load
 * is ignored. The saved scale is divided by the page's current scale. If an ODT needs zooming out,
 * a script first tells the page a restore is under way and the restore runnable goes to the script
 * callback; otherwise the runnable runs at once.
 */
package net.telrario.officereader.ui.activities;

import android.webkit.WebView;

import net.telrario.common.views.NestedScrollWebView;

import unnamed.OdfScriptCallback;
import unnamed.ZoomRestoreRunnable;
import unnamed.FileExtensions;
import unnamed.WebViewHelper;

public final class OdfVisualStateCallback extends WebView.VisualStateCallback {
    public final ViewOdfActivity activity;
    public final int requestedPage;
    public final String token;

    public OdfVisualStateCallback(ViewOdfActivity activity, int requestedPage, String token) {
        this.activity = activity;
        this.requestedPage = requestedPage;
        this.token = token;
    }

    @Override
    public final void onComplete(long requestId) {
        ViewOdfActivity activity = this.activity;
        int requestedPage = this.requestedPage;
        String token = this.token;
        if (!activity.isCurrentLoad(requestedPage, token)) return;
        NestedScrollWebView webView = activity.binding.webView;
        float contentScale = webView.getScale();
        float relativeScale = 1.0f;
        if (ViewOdfActivity.isValidScale(activity.savedScale) && ViewOdfActivity.isValidScale(contentScale)) {
            // For example, saved 1.5 and current 3.0 give 0.5; if either scale is invalid the
            // ratio stays 1.
            relativeScale = activity.savedScale / contentScale;
        }
        // Clamped to 0.01–100 so an extreme ratio cannot push the zoom out of range.
        relativeScale = Math.max(0.01f, Math.min(100.0f, relativeScale));
        // Only a shrink of more than 1% on an ODT file takes the scripted path.
        boolean needsScaleRestore = relativeScale < 0.99f && FileExtensions.isOdt(activity.filePath);
        ZoomRestoreRunnable restore = new ZoomRestoreRunnable(this, requestedPage, token, relativeScale, webView, needsScaleRestore);
        if (needsScaleRestore) {
            WebViewHelper.evaluateJavascript(webView, "window.odtSetZoomRestoring?.(true);", new OdfScriptCallback(this, requestedPage, token, webView, restore, (byte) 2));
        } else {
            restore.run();
        }
    }
}
