/*
 * Runs incremental text search in a script-driven document view, debouncing typed queries and
 * reporting match counts to a Listener. Each distinct query increments queryId. That id is sent
 * with search and clearSearch, and results() drops replies that carry an older id. At most one
 * search request is outstanding at a time, tracked by searchInFlight. Nothing is sent to the
 * script until ready() is called.
 */
package net.telrario.officereader.ui.activities.impl;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.RunnableDispatcher2;

public final class XdwSearchController implements AutoCloseable {
    /**
     * Queries are trimmed and then cut to this many UTF-16 chars.
     */
    public static final int MAX_QUERY_LENGTH = 512;

    public final Consumer jsRunner;
    public final Listener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final RunnableDispatcher2 searchRunnable = new RunnableDispatcher2((byte) 20, this);
    public String query = "";
    public int queryId;
    public boolean ready;
    public boolean searchInFlight;
    public int matchCount;
    public boolean resultsComplete;
    public boolean limitReported;
    public boolean closed;

    public XdwSearchController(Consumer<String> jsRunner, Listener listener) {
        this.jsRunner = jsRunner;
        this.listener = listener;
    }

    public interface Listener {
        void count(String count);
        void noResults();
        void limitedResults();
    }

    /**
     * A query entered before ready is kept and sent now.
     */
    public void ready() {
        if (closed || ready) return;
        ready = true;
        sendSearch();
    }

    public void query(String value, boolean immediate) {
        if (closed) return;
        String next = value == null ? "" : value.trim();
        if (next.length() > MAX_QUERY_LENGTH) next = next.substring(0, MAX_QUERY_LENGTH);
        // An unchanged query keeps its current results and counters, and may only resend the
        // search.
        boolean changed = !next.equals(query);
        if (changed) {
            handler.removeCallbacks(searchRunnable);
            query = next;
            queryId++;
            matchCount = 0;
            resultsComplete = false;
            limitReported = false;
            searchInFlight = false;
            if (ready) jsRunner.accept("clearSearch(" + queryId + ")");
            // "…" marks a pending count; null tells the listener there is no count for an empty
            // query.
            listener.count(query.isEmpty() ? null : "…");
        }
        // While a search for the current query is in flight, no new one is scheduled.
        if (query.isEmpty() || !ready || searchInFlight) return;
        handler.removeCallbacks(searchRunnable);
        if (immediate) {
            sendSearch();
        } else {
            // Debounce typing before searching
            handler.postDelayed(searchRunnable, 200);
        }
    }

    public void move(boolean backward) {
        if (closed || query.isEmpty()) return;
        sendSearch();
        // sendSearch does nothing while a search is in flight or before ready, so the checks below
        // use the counters from the last reply.
        if (resultsComplete && (matchCount == 0)) {
            listener.noResults();
            return;
        }
        if (matchCount > 0) jsRunner.accept("findSearch(" + backward + ")");
    }

    public void submit(String value) {
        query(value, true);
        if (!closed && !query.isEmpty() && resultsComplete && matchCount == 0) {
            listener.noResults();
        }
    }

    public void clear() {
        query("", true);
    }

    /**
     * Accepts replies only for the live query id, with total up to 2000 and current within
     * 0..total. Once results are complete, a later incomplete reply is ignored. Example: current
     * 3, total 12 and complete show "3 / 12".
     */
    public void results(int id, int current, int total, boolean complete, boolean limited) {
        if (closed || !ready || !searchInFlight || query.isEmpty() ||
                id != queryId || total < 0 || total > 2000 ||
                current < 0 || current > total ||
                (resultsComplete && !complete)) return;
        matchCount = total;
        resultsComplete = complete;
        listener.count(complete ? current + " / " + total : "…");
        // The limit notice is reported at most once per query.
        if (complete && limited && !limitReported) {
            limitReported = true;
            listener.limitedResults();
        }
    }

    public final void sendSearch() {
        if (closed || !ready || searchInFlight || query.isEmpty()) return;
        handler.removeCallbacks(searchRunnable);
        searchInFlight = true;
        // Line and paragraph separators are escaped so the literal is valid JavaScript
        String text = JSONObject.quote(query)
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
        jsRunner.accept(AppUtils.startBuilder("search(", text, ",")
                .append(queryId).append(")").toString());
    }

    @Override
    public void close() {
        if (closed) return;
        // clear runs before closed is set, so it can still reset the query and send clearSearch to
        // the script.
        clear();
        closed = true;
        handler.removeCallbacks(searchRunnable);
    }
}
