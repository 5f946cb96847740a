package unnamed;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wraps a compiled {@link Pattern}. By default the pattern matches each comma
 * that is followed by an http or https URL, so that {@link #split(int, String)}
 * breaks a list of URLs into its parts.
 */
public final class UrlSplitter implements Serializable {

    public final Pattern pattern;

    public UrlSplitter() {
        super();
        final int flags = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        final Pattern p = Pattern.compile(",(?=\\s*https?://)", flags);
        this.pattern = p;
    }

    public UrlSplitter(final String regex) {
        // This constructor compiles with no flags, unlike the default one.
        final Pattern p = Pattern.compile(regex);
        this.pattern = p;
    }

    /**
     *
     * @see Pattern#compile(String)
     * @param pattern The expression.
     */
    public UrlSplitter(final Pattern pattern) {
        super();
        this.pattern = pattern;
    }

    /**
     * Direct deserialization is refused; instances are restored through the
     * replacement written by {@code writeReplace}.
     */
    private void readObject(final ObjectInputStream in) throws InvalidObjectException {
        // Always throws, so a stream that holds this class's own fields cannot be read back.
        throw new InvalidObjectException("Deserialization is supported via proxy only");
    }

    private Object writeReplace() {
        final Pattern p = this.pattern;
        // Only the pattern source and flags are carried in the replacement.
        return new cg5(Objects.requireNonNull(p.pattern()), p.flags());
    }

    /**
     * Returns the first match in {@code input}, or {@code null} when there is none.
     */
    public static ac2 find(final UrlSplitter r, final CharSequence input) {
        final Matcher m = r.pattern.matcher(input);
        // find(0) resets the matcher and searches from the start.
        boolean b = m.find(0);
        if (!b) {
            return null;
        }
        return new ac2(m, input);
    }

    /**
     * Removes every match from {@code input}.
     *
     * @param input The text to clean.
     */
    public String removeMatches(final String input) {
        return pattern.matcher(input).replaceAll("");
    }

    /**
     * Splits the provided {@code input} string around matches of
     * the pattern. The list returned by this method contains each substring of the
     * {@code input} string
     * that is terminated by another substring that
     * matches the pattern or is terminated by the end of the input. The substrings in the list are in the order in which they occur in this
     * input. If the pattern does not match any part of the
     * input then the resulting list has just one element, namely the input. If the pattern
     * matches the input at the beginning, then the first element of the returned list is the empty string.
     *
     * @param limit    the maximum number of parts, or 0 for no limit
     * @param input    the character sequence to be split
     * @return the list of strings computed by splitting the input
     *         string around matches of the pattern
     */
    public List split(final int limit, final String input) {
        dd6.x(limit);
        final Matcher matcher = pattern.matcher(input);
        // With limit 1, or no match, the whole input comes back as the only part.
        if (limit == 1 || !matcher.find()) {
            return dl0.d(input.toString());
        }
        // Initial capacity is capped at 10 and grows as needed.
        final List split = new ArrayList<>(limit > 0 && limit <= 10 ? limit : 10);
        int count = limit - 1;
        int start = 0;
        do {
            split.add(input.subSequence(start, matcher.start()).toString());
            start = matcher.end();
        } while ((count < 0 || split.size() != count) && matcher.find());
        // The tail after the last used match is always added, even when it is empty.
        split.add(input.subSequence(start, input.length()).toString());
        return split;
    }

    @Override
    public String toString() {
        return pattern.toString();
    }

}
