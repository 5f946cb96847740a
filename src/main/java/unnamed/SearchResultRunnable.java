// Hands a DjVu search result, reported by the page bridge, to the search controller on the UI thread.
package unnamed;

import net.telrario.officereader.ui.activities.ViewDjvuActivity;

public final class SearchResultRunnable implements Runnable {
    public final ViewDjvuActivity.JSBridge bridge;
    public final int queryId;
    public final int totalMatches;
    public final int matchedPages;
    public final boolean limited;
    public final boolean capped;
    public final boolean timedOut;

    public SearchResultRunnable(ViewDjvuActivity.JSBridge bridge, int queryId, int totalMatches,
                                int matchedPages, boolean limited, boolean capped, boolean timedOut) {
        this.bridge = bridge;
        this.queryId = queryId;
        this.totalMatches = totalMatches;
        this.matchedPages = matchedPages;
        this.limited = limited;
        this.capped = capped;
        this.timedOut = timedOut;
    }

    @Override
    public void run() {
        ViewDjvuActivity activity = bridge.activity;
        if (!activity.isCurrentLoad(bridge.token) || activity.searchController == null) return;
        // Results are exact only when the page searched every page without a cap or timeout.
        boolean exact = !limited && !capped && !timedOut;
        activity.searchController.results(queryId, totalMatches > 0 ? 1 : 0, totalMatches, exact,
                !limited, matchedPages > 0);
    }
}
