// Cancellation check of a large-text search (kind 0): stops once the reader closes, the search is superseded or the thread is interrupted.
package unnamed;

import java.util.function.BooleanSupplier;

import net.telrario.officereader.ui.text.LargeTextReader;

public final class SearchProgressCallback implements BooleanSupplier {
    public final LargeTextReader reader;
    public final int request;
    public final byte kind;

    public SearchProgressCallback(LargeTextReader reader, int request, byte kind) {
        this.reader = reader;
        this.request = request;
        this.kind = kind;
    }

    @Override
    public boolean getAsBoolean() {
        return reader.closed || request != reader.searchRevision || Thread.currentThread().isInterrupted();
    }
}
