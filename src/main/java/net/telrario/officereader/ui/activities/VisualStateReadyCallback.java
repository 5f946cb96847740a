/*
 * Finishes showing an MHTML page once WebView reports the visual state as drawn, provided the
 * request still matches the current page and callback sequence. It then installs touch handling,
 * enables the bottom actions, hides loading, reruns the search and notifies the thumbnail
 * scheduler.
 */
package net.telrario.officereader.ui.activities;

import android.webkit.WebView;

import net.telrario.officereader.tasks.WebViewThumbnailScheduler;

import unnamed.WebViewHelper;

public final class VisualStateReadyCallback extends WebView.VisualStateCallback {
    public final ViewMhtmlActivity activity;
    public final WebView webView;
    public final int requestId;
    public final int expectedVersion;

    public VisualStateReadyCallback(ViewMhtmlActivity host, final WebView v, final int id, final int version) {
        activity = host;
        webView = v;
        requestId = id;
        expectedVersion = version;
    }

    @Override
    public void onComplete(long requestId) {
        ViewMhtmlActivity mhtml = activity;
        WebView view = webView;
        // this.requestId is the id given at construction; the parameter of the same name is
        // WebView's own request id.
        if (!mhtml.isCurrentPage(this.requestId, view) || expectedVersion != mhtml.callbackSequence || !mhtml.pageLoaded || mhtml.scrollSuppressed)
            return;
        if (mhtml.binding != null && WebViewHelper.isAlive(mhtml.binding.webView))
            mhtml.binding.webView.setOnTouchListener(new TouchGestureListener(mhtml, mhtml.binding.webView, (byte) 8));
        mhtml.setBottomActionsEnabled(true);
        mhtml.showLoadingView(false);
        mhtml.performSearch();
        WebViewThumbnailScheduler scheduler = mhtml.thumbnailScheduler;
        if (scheduler != null)
            scheduler.onContentReady(mhtml.filePath, view);
    }

}
