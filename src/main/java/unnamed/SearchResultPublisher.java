/*
 * Runs on the main thread after a large-text search finishes. Under the reader's lock, it accepts
 * the results only if the reader is open, its revision is still searchRevision, and
 * pendingSearchResults still holds this exact object; it then claims them by nulling that slot.
 * Outside the lock, it installs the results, resets the current match and reports the count to the
 * listener as complete.
 */
package unnamed;

import net.telrario.officereader.ui.text.LargeTextDocument;
import net.telrario.officereader.ui.text.LargeTextReader;

/** Hands a finished large-text search to the reader on the main thread (kind 0) and moves to the first match. */
public final class SearchResultPublisher implements Runnable {
    public final LargeTextReader reader;
    public final int revision;
    public final LargeTextDocument.SearchResults results;
    public final boolean matched;
    public final byte kind;

    public SearchResultPublisher(LargeTextReader reader, int revision, LargeTextDocument.SearchResults results,
                                 boolean matched, byte kind) {
        this.reader = reader;
        this.revision = revision;
        this.results = results;
        this.matched = matched;
        this.kind = kind;
    }

    @Override
    public void run() {
        LargeTextReader r = reader;
        synchronized (r) {
            // The identity comparison lets results that replaced these as pending win, even at the
            // same revision.
            if (r.closed || revision != r.searchRevision || r.pendingSearchResults != results) {
                return;
            }
            r.pendingSearchResults = null;
        }
        r.searchFuture = null;
        r.searchResults = results;
        // Null results count as zero matches, so the listener hears 0 and no move to a match
        // happens.
        r.matchCount = results == null ? 0 : results.count();
        r.searchComplete = true;
        r.currentMatch = -1;
        r.listener.onSearch(0, r.matchCount, true);
        if (r.matchCount > 0) {
            r.moveMatch(true);
        }
    }
}
