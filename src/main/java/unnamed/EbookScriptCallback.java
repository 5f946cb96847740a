package unnamed;

import android.webkit.WebView;

import com.ferfalk.simplesearchview.SimpleSearchView;

import java.lang.ref.WeakReference;
import java.util.function.BiConsumer;

import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

/**
 * Runs when the shared ebook search script has loaded (on the loader's thread): back on the main
 * thread, and only while the view still shows the same viewer in ebook mode at this generation,
 * it installs the script in the page, starts the search with
 * window.__officeReaderEbookSearch.search(query, generation) and polls the result. A failed load
 * ends the search with no matches and lets a later search load the script again.
 */
public final class EbookScriptCallback implements BiConsumer<Object, Throwable> {
    public final int generation;
    public final long viewerId;
    public final String quotedQuery;
    public final WeakReference<WebView> viewRef;
    public final WeakReference<SimpleSearchView> searchViewRef;

    public EbookScriptCallback(int generation, long viewerId, String quotedQuery,
                               WeakReference<WebView> viewRef, WeakReference<SimpleSearchView> searchViewRef) {
        this.generation = generation;
        this.viewerId = viewerId;
        this.quotedQuery = quotedQuery;
        this.viewRef = viewRef;
        this.searchViewRef = searchViewRef;
    }

    @Override
    public void accept(Object script, Throwable failure) {
        AccentInsensitiveWebViewSearch.handler.post(() -> deliver(script, failure));
    }

    public void deliver(Object script, Throwable failure) {
        WebView webView = AccentInsensitiveWebViewSearch.findActiveView(viewRef, generation, viewerId);
        SimpleSearchView searchView = searchViewRef.get();
        if (webView == null || searchView == null) {
            return;
        }
        if (failure != null || !(script instanceof String) || ((String) script).isEmpty()) {
            synchronized (ScriptCache.class) {
                ScriptCache.cachedFuture = null;
            }
            SearchState state = AccentInsensitiveWebViewSearch.getState(webView);
            state.searching = false;
            AccentInsensitiveWebViewSearch.handleResult(state, searchView, "{\"current\":0,\"count\":0}");
            return;
        }
        String start = script + "\n;(function(){if(window.__officeReaderEbookSearch)"
                + "window.__officeReaderEbookSearch.search(" + quotedQuery + "," + generation + ");})();";
        WebViewHelper.evaluateJavascript(webView, start,
                value -> AccentInsensitiveWebViewSearch.requestEbookResult(viewRef, searchViewRef, generation, viewerId));
    }
}
