package unnamed;

import com.talmelia.highlightjs.HighlightJsView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The code viewer's own search of one query in the shown source, run on the view's executor:
 * finds every match (ignoring case), steps from the match at fromIndex forward or back (wrapping
 * around), and on the UI thread, if the search generation is still current, stores the match in
 * the view, moves the WebView's find to it and reports "current of total" through the callback.
 */
public final class CodeSearchTask implements Runnable {
    public final HighlightJsView view;
    public final String query;
    public final long fromIndex;
    public final boolean forward;
    public final long generation;
    public final Callback2 callback;

    public CodeSearchTask(HighlightJsView view, String query, long fromIndex, boolean forward, long generation, Callback2 callback) {
        this.view = view;
        this.query = query;
        this.fromIndex = fromIndex;
        this.forward = forward;
        this.generation = generation;
        this.callback = callback;
    }

    @Override
    public void run() {
        String text = view.source;
        ArrayList<Integer> matches = new ArrayList<>();
        if (text != null && !query.isEmpty()) {
            String haystack = text.toLowerCase(Locale.ROOT);
            String needle = query.toLowerCase(Locale.ROOT);
            for (int p = haystack.indexOf(needle); p >= 0; p = haystack.indexOf(needle, p + needle.length())) {
                if (Thread.currentThread().isInterrupted()) return;
                matches.add(p);
            }
        }
        int total = matches.size();
        // -1 (a new query) starts at the first match; otherwise the next or previous one, wrapping.
        int index;
        if (total == 0) {
            index = -1;
        } else if (fromIndex < 0) {
            index = 0;
        } else if (forward) {
            index = (int) ((fromIndex + 1) % total);
        } else {
            index = (int) ((fromIndex - 1 + total) % total);
        }
        final int found = index;
        view.post(() -> {
            if (view.destroyed || generation != view.searchGeneration) return;
            view.matchIndex = found;
            if (found < 0) {
                view.clearMatches();
            } else if (fromIndex < 0) {
                view.findAllAsync(query);
            } else {
                view.findNext(forward);
            }
            callback.onResult(found + 1, total);
        });
    }
}
