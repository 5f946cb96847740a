/* The pieces of a text between separator chars, as its splitter trims, filters and limits them. */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class SplitIterator implements Iterator<String> {
    private final TextSplitter splitter;
    private final CharSequence text;
    private final CharPredicate separator;
    private int offset;
    /**
     * Pieces still allowed by splitter.limit; when it reaches 1, the rest of the text becomes the
     * last piece.
     */
    private int remaining;
    private String next;

    public SplitIterator(TextSplitter splitter, CharSequence text, CharPredicate separator) {
        this.splitter = splitter;
        this.text = text;
        this.separator = separator;
        this.remaining = splitter.limit;
    }

    @Override
    public boolean hasNext() {
        // The next piece is computed ahead and cached, so repeated hasNext calls do not advance;
        // null in next means no piece is left.
        if (next == null) next = computeNext();
        return next != null;
    }

    @Override
    public String next() {
        if (!hasNext()) throw new NoSuchElementException();
        String piece = next;
        next = null;
        return piece;
    }

    private String computeNext() {
        while (offset != -1) {
            int start = offset;
            int end = start;
            // With one piece left, separators are no longer looked for: limit 2 on "a,b,c" gives
            // "a" and "b,c".
            if (remaining == 1) {
                end = text.length();
                offset = -1;
            } else {
                while (end < text.length() && !separator.matches(text.charAt(end))) end++;
                // A separator at the very end yields one more empty piece: "a," gives "a" and "".
                offset = end == text.length() ? -1 : end + 1;
            }
            CharPredicate trimmer = splitter.trimmer;
            if (trimmer != null) {
                while (start < end && trimmer.matches(text.charAt(start))) start++;
                while (end > start && trimmer.matches(text.charAt(end - 1))) end--;
            }
            // An empty piece that is skipped does not use up the limit.
            if (splitter.omitEmptyStrings && start == end) continue;
            // Counting stops at 1, so the final whole-remainder piece is always reached.
            if (remaining > 1) remaining--;
            return text.subSequence(start, end).toString();
        }
        return null;
    }
}
