package unnamed;

import java.util.function.IntConsumer;

import com.talmelia.highlightjs.utils.SourceSearch;

// Appends each code point of a search query in the folded form the code search compares.
public final class CodePointAppender implements IntConsumer {
    public final StringBuilder builder;

    public CodePointAppender(StringBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void accept(int codePoint) {
        SourceSearch.appendFolded(builder, codePoint);
    }
}
