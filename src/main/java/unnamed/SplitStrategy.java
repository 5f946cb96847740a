/* How a text splitter finds its pieces: an iterator over the pieces of one text. Implementers name one form; each calls the other. */
package unnamed;

import java.util.Iterator;

public interface SplitStrategy {
    default Iterator iterateMatches(TextSplitter splitter, CharSequence text) {
        return matchIterator(splitter, text);
    }

    default Iterator matchIterator(TextSplitter splitter, CharSequence text) {
        return iterateMatches(splitter, text);
    }
}
