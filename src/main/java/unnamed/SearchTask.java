/* The debounced accent-insensitive search of one query: runs it when the view still shows the same viewer at this generation. */
package unnamed;

import android.webkit.WebView;

import com.ferfalk.simplesearchview.SimpleSearchView;

import java.lang.ref.WeakReference;

import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

public final class SearchTask implements Runnable {
    public final int generation;
    public final long viewerId;
    public final String query;
    public final WeakReference<WebView> viewRef;
    public final WeakReference<SimpleSearchView> searchViewRef;

    public SearchTask(int generation, long viewerId, String query, WeakReference<WebView> viewRef,
                      WeakReference<SimpleSearchView> searchViewRef) {
        this.generation = generation;
        this.viewerId = viewerId;
        this.query = query;
        this.viewRef = viewRef;
        this.searchViewRef = searchViewRef;
    }

    @Override
    public void run() {
        WebView webView = AccentInsensitiveWebViewSearch.findValidView(viewRef, generation, viewerId);
        if (webView == null) return;
        SearchState state = AccentInsensitiveWebViewSearch.getState(webView);
        if (state.pendingTask == this) state.pendingTask = null;
        // A page already searched with the ebook script keeps using it.
        AccentInsensitiveWebViewSearch.runSearch(viewRef, searchViewRef, query, generation, viewerId, state.ebookMode);
    }
}
