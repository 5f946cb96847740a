/*
 * Forwards a search query from the activity to the DjVu WebView as script calls and turns the
 * replies into count text for a Listener. query trims and caps the text, resets all result state
 * whenever it changes, and sends the search either at once or after a 200 ms debounce. Nothing is
 * sent until ready() marks the WebView ready, and a query stored before then is sent at that
 * point. Replies arrive in results, tagged with searchId, and stale or inconsistent replies are
 * dropped. submit and move arm a one-shot check that reports "no results" or "no text" once an
 * exact zero count is known.
 */
package net.telrario.officereader.ui.activities.impl;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * Manages exact-query synchronization between the Activity and the DjVu WebView.
 */
public final class DjvuSearchController implements AutoCloseable {

    /**
     * Callbacks run on whatever thread calls into the controller. count(null) means there is no
     * active query.
     */
    public interface Listener {

        void count(String text);

        void noText();

        void noResults();

        void limitedResults();
    }

    // Longest query forwarded to the WebView.
    public static final int MAX_QUERY_LENGTH = 512;

    public final Consumer<String> sendSearch;
    public final Listener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so removeCallbacks can cancel the exact runnable that postDelayed
     * queued.
     */
    public final Runnable searchRunnable = this::sendSearchIfReady;
    public boolean webReady;
    public boolean closed;
    public String query = "";
    public int matchCount;
    /**
     * Incremented on every query change and sent with both clearSearch and search, so replies to
     * an older query can be recognised and rejected.
     */
    public int searchId;
    public boolean resultsExact;
    public boolean hasMatches;
    public boolean hasTextResults;
    public boolean emptyCheckPending;
    /**
     * Limits each query to a single search call. It is reset only when the query text changes.
     */
    public boolean searchSent;
    public boolean limitNotified;

    public DjvuSearchController(Consumer<String> sendSearch, Listener listener) {
        this.sendSearch = sendSearch;
        this.listener = listener;
    }

    public void ready() {
        // Repeated calls do nothing, so a stored query is sent at most once on becoming ready.
        if (closed || webReady) return;
        webReady = true;
        sendSearchIfReady();
    }

    public void query(String value, boolean immediate) {
        if (closed) return;
        String next = value == null ? "" : value.trim();
        if (next.length() > MAX_QUERY_LENGTH) {
            // Never cut through a surrogate pair; that can turn valid search
            // text into malformed text at the WebView boundary.
            int end = Character.isHighSurrogate(next.charAt(MAX_QUERY_LENGTH - 1))
                  ? MAX_QUERY_LENGTH - 1
                  : MAX_QUERY_LENGTH;
            // For example, 600 characters are cut to 512, or to 511 when character 511 is a high
            // surrogate.
            next = next.substring(0, end);
        }
        // Re-entering the same trimmed text keeps the current results and does not bump searchId.
        if (!next.equals(query)) {
            handler.removeCallbacks(searchRunnable);
            query = next;
            searchId++;
            matchCount = 0;
            resultsExact = false;
            hasMatches = false;
            hasTextResults = false;
            emptyCheckPending = false;
            searchSent = false;
            limitNotified = false;
            if (webReady)
                sendSearch.accept("clearSearch(" + searchId + ")");
            // An empty query reports null, so the count is hidden. Any other query shows "…" until
            // results arrive.
            listener.count(query.isEmpty() ? null : "…");
        }

        // Each keystroke restarts the 200 ms timer, so typing "a" then "ab" within 200 ms sends
        // only "ab".
        if (!query.isEmpty() && webReady && !searchSent) {
            handler.removeCallbacks(searchRunnable);
            if (immediate) {
                sendSearchIfReady();
            } else {
                handler.postDelayed(searchRunnable, 200);
            }
        }
    }

    public void submit(String value) {
        query(value, true);
        if (closed || query.isEmpty()) return;
        emptyCheckPending = true;
        // Reports an empty result only if exact results have already arrived. Otherwise the
        // pending flag lets results() report it later.
        checkEmptyResults();
    }

    public void move(boolean forward) {
        if (closed || query.isEmpty()) return;
        emptyCheckPending = true;
        // Sends the search first in case the debounce has not fired yet. findSearch is sent only
        // once a non-zero count is known.
        sendSearchIfReady();
        checkEmptyResults();
        if (matchCount > 0)
            sendSearch.accept("findSearch(" + forward + ")");
    }

    public void results(
          int id,
          int current,
          int count,
          boolean ready,
          boolean hasText,
          boolean hasMatchingPages
    ) {
        // Drops stale or inconsistent replies. For example, id 3 while searchId is 4, count 5 with
        // current 0, or count over 2,000. Once a reply is exact, later non-exact ones are ignored
        // so the count cannot regress.
        if (closed || !webReady || !searchSent
              || query.isEmpty() || id != searchId
              || count < 0 || count > 2_000
              || current < 0 || current > count
              || (count > 0
              && (current == 0 || !hasMatchingPages))
              || (resultsExact && !ready)) return;
        matchCount = count;
        resultsExact = ready;
        hasMatches = hasMatchingPages;
        hasTextResults = hasText;
        // An exact reply with count 0 shows "0 / 0", and current 2 of 7 shows "2 / 7". A non-exact
        // reply with no matches yet shows "…".
        String text = ready || count > 0
              ? current + " / " + count
              : "…";
        listener.count(text);
        // The limit is reported at most once per query, because query resets limitNotified only
        // when the text changes.
        if (hasText && count >= 2_000 && !limitNotified) {
            limitNotified = true;
            listener.limitedResults();
        }
        checkEmptyResults();
    }

    public void clear() {
        query("", true);
    }

    @Override
    public void close() {
        if (closed) return;
        // clear must run before closed is set, since query returns early once closed. It sends
        // clearSearch if ready and reports a null count.
        clear();
        closed = true;
        handler.removeCallbacks(searchRunnable);
    }

    public final void sendSearchIfReady() {
        if (closed || !webReady || searchSent || query.isEmpty()) return;
        handler.removeCallbacks(searchRunnable);
        searchSent = true;
        // Quote the query so document text is passed as data, not JavaScript.
        // U+2028/U+2029 are inert in JSON but historically terminate lines in
        // JavaScript, so they must be escaped in the generated API call.
        String literal = JSONObject.quote(query)
              .replace("\u2028", "\\u2028")
              .replace("\u2029", "\\u2029");
        sendSearch.accept("search(" + literal + "," + searchId + ")");
    }

    public final void checkEmptyResults() {
        if (closed) return;
        // Fires only after exact results and a pending submit or move, and at most once per arm.
        if (query.isEmpty() || !resultsExact
              || !emptyCheckPending) return;
        emptyCheckPending = false;
        if (matchCount != 0) return;
        // Zero matches in a document that has text or matching pages means "no results". Otherwise
        // the document is reported as having no text.
        if (hasMatches || hasTextResults)
            listener.noResults();
        else
            listener.noText();
    }
}
