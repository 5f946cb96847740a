package net.telrario.officereader.ui.activities;

import android.webkit.JavascriptInterface;

import unnamed.WebViewHelper;

/** Page-to-app bridge of the MathML viewer: the page reports it is drawn, so the thumbnail can be taken once the viewer is ready. */
public final class ThumbnailJsBridge {
    public final ViewMathmlActivity activity;

    public ThumbnailJsBridge(ViewMathmlActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void onReady() {
        activity.mainHandler.post(() -> {
            ViewMathmlActivity a = activity;
            if (!a.isFinishing() && !a.isDestroyed() && a.readingOptionsReady && a.thumbnailScheduler != null
                    && a.binding != null && WebViewHelper.isAlive(a.binding.webView)) {
                a.thumbnailScheduler.onContentReady(a.filePath, a.binding.webView);
            }
        });
    }
}
