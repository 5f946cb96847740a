/* Main-thread step after a search match of the large text reader could not be read: tells the listener, if still current. */
package unnamed;

import net.telrario.officereader.ui.text.LargeTextReader;

public final class ReaderCallbackRunnable implements Runnable {
    public final LargeTextReader reader;
    public final int revision;
    public final int requestId;
    public final byte kind;

    public ReaderCallbackRunnable(LargeTextReader reader, int revision, int requestId, byte kind) {
        this.reader = reader;
        this.revision = revision;
        this.requestId = requestId;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (reader.closed || requestId != reader.matchRequestId || revision != reader.searchRevision) return;
        reader.listener.onSearchFailure();
    }
}
