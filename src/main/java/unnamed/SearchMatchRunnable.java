/* Main-thread step of moving to a search match in the large text reader: selects the match and scrolls to it, if still current. */
package unnamed;

import net.telrario.officereader.ui.text.LargeTextReader;

public final class SearchMatchRunnable implements Runnable {
    public final LargeTextReader reader;
    public final int requestId;
    public final int revision;
    public final long start;
    public final long end;

    public SearchMatchRunnable(LargeTextReader reader, int requestId, int revision, long start, long end) {
        this.reader = reader;
        this.requestId = requestId;
        this.revision = revision;
        this.start = start;
        this.end = end;
    }

    @Override
    public final void run() {
        if (reader.closed || requestId != reader.matchRequestId || revision != reader.searchRevision) return;
        reader.selectionStart = start;
        reader.selectionEnd = end;
        // The match is placed a third of the way down the list.
        reader.scrollTo(reader.recyclerView.getHeight() / 3, start);
        reader.searchViewportArmed = true;
        reader.refreshVisibleItems();
    }
}
