/*
 * Adapts a LiteralSource to MatcherProviderBase: the base receives an empty compiled pattern,
 * while each matcher call builds a MatcherImpl around a LiteralPattern of the source and the given
 * string.
 */
package unnamed;

import java.util.regex.Pattern;

public final class LiteralMatcherProvider extends MatcherProviderBase {
    public static final Pattern emptyPattern = Pattern.compile("");
    public final LiteralSource source;

    public LiteralMatcherProvider(LiteralSource source) {
        super(emptyPattern);
        this.source = source;
    }

    @Override
    public final Validatable matcher(String pattern) {
        return (new MatcherImpl((byte) 6, new LiteralPattern(this.source, pattern)));
    }

    @Override
    public final String toString() {
        // Prints the source's raw text, not the empty base pattern.
        return this.source.text;
    }
}
