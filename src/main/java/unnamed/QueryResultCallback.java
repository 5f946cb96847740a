/*
 * Brings a search script's JSON answer back to the native search UI. The web view is looked up
 * again from its weak reference, generation and viewer id; if it or the search view is gone, the
 * answer is dropped. A pending ebook answer schedules another requestEbookResult after POLL_MILLIS
 * and leaves the state as is. Any other answer clears the searching flag and goes to handleResult.
 */
package unnamed;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.ferfalk.simplesearchview.SimpleSearchView;

import java.lang.ref.WeakReference;

import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the JSON result of a search script run in the page. Kind 1: the accent-insensitive
 * search ({current, count}); kind 2: a poll of the ebook search ({current, count, pending}),
 * polled again every 120 ms while pending. Results of an older generation, another viewer or a
 * collected view are dropped.
 */
public final class QueryResultCallback implements ValueCallback<String> {
    public static final long POLL_MILLIS = 120L;

    public final WeakReference<WebView> viewRef;
    public final int generation;
    public final long viewerId;
    public final WeakReference<SimpleSearchView> searchViewRef;
    public final byte kind;

    public QueryResultCallback(WeakReference<WebView> viewRef, int generation, long viewerId,
                               WeakReference<SimpleSearchView> searchViewRef, byte kind) {
        this.viewRef = viewRef;
        this.generation = generation;
        this.viewerId = viewerId;
        this.searchViewRef = searchViewRef;
        this.kind = kind;
    }

    @Override
    public void onReceiveValue(String payload) {
        // Kind 2 uses findActiveView, other kinds findValidView; both get the same reference,
        // generation and viewer id.
        WebView webView = kind == 2
                ? AccentInsensitiveWebViewSearch.findActiveView(viewRef, generation, viewerId)
                : AccentInsensitiveWebViewSearch.findValidView(viewRef, generation, viewerId);
        SimpleSearchView searchView = searchViewRef.get();
        if (webView == null || searchView == null) {
            return;
        }
        SearchState state = AccentInsensitiveWebViewSearch.getState(webView);
        // While an ebook search is pending, searching stays set and nothing is shown; the next
        // poll reuses the same generation and viewer id.
        if (kind == 2 && isPending(payload)) {
            AccentInsensitiveWebViewSearch.handler.postDelayed(
                    () -> AccentInsensitiveWebViewSearch.requestEbookResult(viewRef, searchViewRef, generation, viewerId),
                    POLL_MILLIS);
            return;
        }
        // Cleared before handleResult, so the state no longer reads as searching when the result
        // is applied.
        state.searching = false;
        AccentInsensitiveWebViewSearch.handleResult(state, searchView, payload);
    }

    /**
     * WebView's evaluateJavascript hands back results JSON-encoded, so a string result arrives
     * wrapped in quotes. Wrapping it in brackets and reading element 0 unescapes it, turning a
     * quoted, escaped object into a plain object text. A null or unparsable payload, or one
     * without a pending key, counts as not pending, so a bad poll ends the polling.
     */
    public static boolean isPending(String payload) {
        if (payload == null) {
            return false;
        }
        try {
            String decoded = payload.startsWith("\"") ? new JSONArray("[" + payload + "]").getString(0) : payload;
            return new JSONObject(decoded).optBoolean("pending", false);
        } catch (Exception e) {
            return false;
        }
    }
}
