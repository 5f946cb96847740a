/* Receives the {current, count} answer of a next/previous match step; dropped once a newer search or step started. */
package unnamed;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.ferfalk.simplesearchview.SimpleSearchView;

import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

/**
 * Each callback carries the search generation current when its step was sent, and the WebView's
 * live search state is compared against it.
 */
public final class FindNextCallback implements ValueCallback<String> {
    public final WebView webView;
    public final int generation;
    public final SimpleSearchView searchView;
    public final byte kind;

    public FindNextCallback(WebView webView, int generation, SimpleSearchView searchView, byte kind) {
        this.webView = webView;
        this.generation = generation;
        this.searchView = searchView;
        this.kind = kind;
    }

    @Override
    public void onReceiveValue(String payload) {
        // Search state is kept per WebView in a shared map, so the lookup uses the WebView this
        // step ran on.
        SearchState state = AccentInsensitiveWebViewSearch.searchStates.get(webView);
        if (state == null || state.generation != generation) return;
        // A current answer is handed over with its raw payload; handleResult turns it into the
        // position and count shown.
        AccentInsensitiveWebViewSearch.handleResult(state, searchView, payload);
    }
}
