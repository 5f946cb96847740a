/*
 * Contract between an e-book activity and its page WebViews. The activity hands out the current
 * WebView and is told when a page's WebView is ready, destroyed, finished loading, touched or laid
 * out. The last three have empty defaults.
 */
package net.telrario.officereader.ui.activities.epub;

import android.view.MotionEvent;
import android.webkit.WebView;

/** Boundary between an EPUB/MOBI activity and the WebViews that show its pages. */
public interface EBookWebViewHost {

    WebView getCurrentEBookWebView();

    void onEBookWebViewReady(int pageNumber, WebView webView);

    void onEBookWebViewDestroyed(int pageNumber, WebView webView);

    default void onEBookWebViewPageFinished(int pageNumber, WebView webView) {
    }

    default void onEBookTouch(WebView webView, MotionEvent event) {
    }

    default void onEBookLayoutReady(int pageNumber, WebView webView, boolean initialMeasurement) {
    }
}
