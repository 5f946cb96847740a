package net.telrario.officereader.ui.activities;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The MHTML viewer's client for one load (generation): when that page has finished it is marked
 * loaded and its reading state applied; links inside the archive never navigate the viewer.
 */
public final class DocumentWebViewClient extends WebViewClient {
    public final ViewMhtmlActivity activity;
    public final int generation;

    public DocumentWebViewClient(ViewMhtmlActivity activity, int generation) {
        this.activity = activity;
        this.generation = generation;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (activity.isFinishing() || activity.isDestroyed() || !activity.isCurrentPage(generation, view)) return;
        activity.pageLoaded = true;
        activity.applyVisualStateIfReady(generation, view);
    }
}
