/* Splits text into pieces: its strategy finds them; pieces are trimmed of trimmer chars, empty ones dropped if asked, at most limit pieces. */
package unnamed;

import java.util.Iterator;

public final class TextSplitter {
    public final SplitStrategy strategy;
    public final CharPredicate trimmer;
    public final boolean omitEmptyStrings;
    public final int limit;

    public TextSplitter(SplitStrategy strategy, CharPredicate trimmer, boolean omitEmptyStrings, int limit) {
        this.strategy = strategy;
        this.trimmer = trimmer;
        this.omitEmptyStrings = omitEmptyStrings;
        this.limit = limit;
    }

    public Iterator split(CharSequence text) {
        return strategy.iterateMatches(this, text);
    }
}
