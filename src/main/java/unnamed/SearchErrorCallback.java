// Progress of a large-text search (kind 2): the matches found so far are published while the search is still current.
package unnamed;

import java.util.function.Consumer;

import net.telrario.officereader.ui.text.LargeTextDocument;
import net.telrario.officereader.ui.text.LargeTextReader;

public final class SearchErrorCallback implements Consumer<LargeTextDocument.SearchResults> {
    public final LargeTextReader reader;
    public final int request;
    public final byte kind;

    public SearchErrorCallback(LargeTextReader reader, int request, byte kind) {
        this.reader = reader;
        this.request = request;
        this.kind = kind;
    }

    @Override
    public void accept(LargeTextDocument.SearchResults partial) {
        reader.publishSearchResults(partial, request, false);
    }
}
