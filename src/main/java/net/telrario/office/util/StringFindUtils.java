/*
 * Provides substring search that ignores case, accents and full-width forms. The query and the
 * text both pass through appendFolded. It lowercases ASCII and maps whitespace to a space, and it
 * converts full-width forms, typographic quotes and dashes to ASCII. It then decomposes with NFD
 * and drops combining marks. findAll folds the whole text while recording, for each folded char,
 * the original span it came from, so that matches map back to original offsets; the indexOf
 * helpers filter those ranges. containsCaseInsensitive instead streams the text through a prepared
 * KMP automaton without building a folded copy.
 */
package net.telrario.office.util;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class StringFindUtils {

    private StringFindUtils() {}

    /**
     * Also folds accents and full-width forms, because it delegates to the accent-insensitive
     * search.
     */
    public static int caseInsensitiveIndexOf(String text, String search) {
        return accentInsensitiveIndexOf(text, search);
    }

    public static int caseInsensitiveIndexOf(String text, String search, int fromIndex) {
        return accentInsensitiveIndexOf(text, search, fromIndex);
    }

    /**
     * A null text returns -1 before text.length() is read; the search starts from the end, so the
     * last match anywhere in the text counts.
     */
    public static int caseInsensitiveLastIndexOf(String text, String search) {
        if (text == null) {
            return -1;
        }
        return accentInsensitiveLastIndexOf(text, search, text.length());
    }

    public static int caseInsensitiveLastIndexOf(String text, String search, int fromIndex) {
        return accentInsensitiveLastIndexOf(text, search, fromIndex);
    }

    /**
     * Holds the folded query and its KMP failure table; failureTable[i] is the length of the
     * longest proper prefix of normalized[0..i] that is also a suffix of it.
     */
    public static final class PreparedQuery {
        private final String normalized;
        private final int[] failureTable;

        private PreparedQuery(String normalized) {
            this.normalized = normalized == null ? "" : normalized;
            failureTable = new int[this.normalized.length()];
            // Example: for "abab" the table is 0,0,1,2, so a mismatch after matching "aba" falls
            // back to a match of length 1 instead of restarting at 0.
            for (int i = 1, j = 0; i < this.normalized.length(); i++) {
                char character = this.normalized.charAt(i);
                while (j > 0 && this.normalized.charAt(j) != character) {
                    j = failureTable[j - 1];
                }
                if (this.normalized.charAt(j) == character) {
                    j++;
                }
                failureTable[i] = j;
            }
        }

        public static String getNormalized(PreparedQuery query) {
            return query.normalized;
        }

        public static int advance(PreparedQuery query, int matchedLength, char character) {
            return query.advanceMatch(matchedLength, character);
        }

        public boolean isEmpty() {
            return normalized.isEmpty();
        }

        /**
         * Advances the KMP state by one folded char. On a mismatch it falls back along the failure
         * table, then extends by one if the char matches. matchedLength must be below the query
         * length because charAt(matched) is read, which is why callers stop as soon as the length
         * is reached. It is also why an empty query is rejected before any call.
         */
        private int advanceMatch(int matchedLength, char character) {
            int matched = matchedLength;
            while (matched > 0 && normalized.charAt(matched) != character) {
                matched = failureTable[matched - 1];
            }
            if (normalized.charAt(matched) == character) {
                matched++;
            }
            return matched;
        }
    }

    /**
     * Folding happens once here, so repeated searches reuse the folded string and its table; a
     * null search becomes an empty query.
     */
    public static PreparedQuery prepareQuery(String search) {
        return new PreparedQuery(normalizeForSearch(search));
    }

    /**
     * Checks a text for a prepared query one code point at a time, without
     * normalizing the whole text first. The optional cancellation signal and
     * the thread's interrupt flag are checked every 1,024 code points.
     */
    public static boolean containsCaseInsensitive(String text, PreparedQuery query,
            BooleanSupplier cancelSignal) {
        // A null text or query, or a query that folds to nothing, never matches.
        if (text == null || query == null || query.isEmpty()) {
            return false;
        }
        int textIndex = 0;
        int matchedLength = 0;
        int observedCharacters = 0;
        StringBuilder normalizedCharacter = null;
        while (textIndex < text.length()) {
            int currentObservation = observedCharacters++;
            // observedCharacters counts code points, so the mask triggers checks at 0, 1024, 2048
            // and so on. The interrupt flag is read only when a cancel signal is given, so the
            // overloads without one never stop early.
            if ((currentObservation & 1023) == 0
                    && cancelSignal != null
                    && (Thread.currentThread().isInterrupted() || cancelSignal.getAsBoolean())) {
                return false;
            }
            int currentCodePoint = text.codePointAt(textIndex);
            textIndex += Character.charCount(currentCodePoint);
            // Inlines appendFolded's ASCII branch to avoid the builder; both must fold
            // identically, or streaming results and findAll results would differ.
            if (currentCodePoint <= 0x7f) {
                char folded = currentCodePoint >= 'A' && currentCodePoint <= 'Z'
                        ? (char) (currentCodePoint + ('a' - 'A'))
                        : Character.isWhitespace(currentCodePoint)
                        ? ' '
                        : (char) currentCodePoint;
                matchedLength = PreparedQuery.advance(query, matchedLength, folded);
                if (matchedLength == PreparedQuery.getNormalized(query).length()) {
                    return true;
                }
            } else {
                // One builder is reused for every non-ASCII code point, since a single code point
                // may fold to several chars or to none.
                if (normalizedCharacter == null) {
                    normalizedCharacter = new StringBuilder(4);
                }
                normalizedCharacter.setLength(0);
                appendFolded(normalizedCharacter, currentCodePoint);
                // A match can complete partway through a code point's folded chars, so the length
                // is checked after each char.
                for (int i = 0; i < normalizedCharacter.length(); i++) {
                    matchedLength = PreparedQuery.advance(query, matchedLength, normalizedCharacter.charAt(i));
                    if (matchedLength == PreparedQuery.getNormalized(query).length()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Null text or search returns false, and a search that folds to nothing also returns false,
     * unlike accentInsensitiveIndexOf, which reports an empty search as found.
     */
    public static boolean containsCaseInsensitive(String text, String search) {
        return text != null
                && search != null
                && containsCaseInsensitive(text, prepareQuery(search));
    }

    public static boolean containsCaseInsensitive(String text, PreparedQuery query) {
        return containsCaseInsensitive(text, query, null);
    }

    public static int accentInsensitiveIndexOf(String text, String search) {
        return accentInsensitiveIndexOf(text, search, 0);
    }

    /**
     * An empty search matches at fromIndex clamped to 0..text.length(); for example, fromIndex 10
     * on "abc" gives 3. Otherwise all ranges are built and the first one starting at or after
     * fromIndex is returned, so fromIndex is an offset in the original text.
     */
    public static int accentInsensitiveIndexOf(String text, String search, int fromIndex) {
        if (text == null || search == null) {
            return -1;
        }
        int safeFrom = Math.max(fromIndex, 0);
        if (search.isEmpty()) {
            return Math.min(safeFrom, text.length());
        }

        for (Range range : findAll(text, prepareQuery(search), true)) {
            if (range.start >= safeFrom) {
                return range.start;
            }
        }
        return -1;
    }

    /**
     * Scans the ranges from the end for the last start at or before fromIndex. A negative
     * fromIndex therefore finds nothing, while an empty search still returns 0.
     */
    public static int accentInsensitiveLastIndexOf(String text, String search, int fromIndex) {
        if (text == null || search == null) {
            return -1;
        }
        if (search.isEmpty()) {
            return Math.min(Math.max(fromIndex, 0), text.length());
        }

        List<Range> ranges = findAll(text, prepareQuery(search), true);
        for (int i = ranges.size() - 1; i >= 0; i--) {
            Range range = ranges.get(i);
            if (range.start <= fromIndex) {
                return range.start;
            }
        }
        return -1;
    }

    public static List<Range> findAll(String text, String search) {
        return findAll(text, prepareQuery(search));
    }

    /**
     * Returned ranges use original-text offsets, come in ascending order and never overlap.
     */
    public static List<Range> findAll(String text, PreparedQuery query) {
        return findAll(text, query, false);
    }

    private static List<Range> findAll(String text, PreparedQuery query, boolean overlapping) {
        if (text == null || query == null) {
            return Collections.emptyList();
        }

        MappedText mapped = normalizeWithOffsets(text);
        String needle = PreparedQuery.getNormalized(query);
        if (mapped.text.isEmpty() || needle.isEmpty()) {
            return Collections.emptyList();
        }

        List<Range> ranges = new ArrayList<Range>();
        // Matching uses String.indexOf on the folded text, and unless overlapping is requested,
        // after each hit the scan resumes past the whole match. So "aa" in "aaaa" yields two
        // ranges, at 0 and 2.
        for (int from = 0; from <= mapped.text.length() - needle.length(); ) {
            int matchStart = mapped.text.indexOf(needle, from);
            if (matchStart < 0) {
                break;
            }

            // The match covers folded chars matchStart..matchEnd; their recorded spans give the
            // original start of the first and the exclusive original end of the last. Example:
            // "Café" folds to "cafe", and a search for "e" matches at 3, which maps to original
            // 3..4 and gives Range(3,1).
            int matchEnd = matchStart + needle.length() - 1;
            int originalStart = mapped.originalStarts[matchStart];
            int originalEnd = mapped.originalEnds[matchEnd];
            if (originalEnd > originalStart) {
                ranges.add(new Range(originalStart, originalEnd - originalStart));
            }

            from = matchStart + (overlapping ? 1 : Math.max(needle.length(), 1));
        }
        return ranges;
    }

    /**
     * Uses the same folding as the search paths, so the result is directly comparable with a
     * prepared query's string; null input gives an empty result.
     */
    public static String normalizeForSearch(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }

        StringBuilder normalized = new StringBuilder(text.length());
        for (int index = 0; index < text.length(); ) {
            int codePoint = text.codePointAt(index);
            index += Character.charCount(codePoint);
            appendFolded(normalized, codePoint);
        }
        return normalized.toString();
    }

    /**
     * Builds the folded text plus two parallel arrays with one entry per folded char: the original
     * index where its code point starts, and the index just past it. A code point that folds to
     * several chars repeats its span for each of them.
     */
    private static MappedText normalizeWithOffsets(String text) {
        StringBuilder normalized = new StringBuilder(text.length());
        IntArrayBuilder starts = new IntArrayBuilder(text.length());
        IntArrayBuilder ends = new IntArrayBuilder(text.length());

        for (int index = 0; index < text.length(); ) {
            int codePoint = text.codePointAt(index);
            int nextIndex = index + Character.charCount(codePoint);
            int startLength = normalized.length();
            appendFolded(normalized, codePoint);
            int added = normalized.length() - startLength;
            // A code point that folds to nothing, such as a standalone combining mark, is absorbed
            // into the previous folded char by extending that char's end. So a match on e in an e
            // followed by U+0301 covers both code points. A leading one has no previous char and
            // is dropped.
            if (added == 0) {
                if (!ends.isEmpty()) {
                    ends.setLast(nextIndex);
                }
                index = nextIndex;
                continue;
            }

            for (int i = 0; i < added; i++) {
                starts.add(index);
                ends.add(nextIndex);
            }
            index = nextIndex;
        }

        return new MappedText(normalized.toString(), starts.toArray(), ends.toArray());
    }

    /**
     * ASCII is handled directly. Any other code point is first canonicalised, then decomposed with
     * NFD; nonspacing, spacing and enclosing marks are dropped, and each remaining code point is
     * lowercased. Example: U+00C9 decomposes to E plus U+0301, the mark is dropped, and e is
     * appended.
     */
    private static void appendFolded(StringBuilder output, int codePoint) {
        if (codePoint <= 0x7f) {
            if (codePoint >= 'A' && codePoint <= 'Z') {
                output.append((char) (codePoint + ('a' - 'A')));
            } else if (Character.isWhitespace(codePoint)) {
                output.append(' ');
            } else {
                output.append((char) codePoint);
            }
            return;
        }

        String normalized = Normalizer.normalize(canonicalSearchCharacter(codePoint), Normalizer.Form.NFD);
        for (int index = 0; index < normalized.length(); ) {
            int combining = normalized.codePointAt(index);
            index += Character.charCount(combining);
            int type = Character.getType(combining);
            if (type == Character.NON_SPACING_MARK
                    || type == Character.COMBINING_SPACING_MARK
                    || type == Character.ENCLOSING_MARK) {
                continue;
            }
            output.appendCodePoint(Character.toLowerCase(combining));
        }
    }

    /**
     * Full-width forms U+FF01..U+FF5E map to ASCII by subtracting 0xFEE0, so U+FF21 becomes 'A',
     * later lowercased. Non-ASCII whitespace and space separators such as U+00A0 become a space.
     * Typographic apostrophes and the prime become an apostrophe. Curly double quotes and the
     * double prime become a straight double quote. Dash variants and minus signs become a hyphen.
     */
    private static String canonicalSearchCharacter(int codePoint) {
        if (codePoint >= 0xFF01 && codePoint <= 0xFF5E) {
            return String.valueOf((char) (codePoint - 0xFEE0));
        }
        if (Character.isWhitespace(codePoint) || Character.getType(codePoint) == Character.SPACE_SEPARATOR) {
            return " ";
        }
        switch (codePoint) {
            case 0x02BC:
            case 0x2018:
            case 0x2019:
            case 0x201A:
            case 0x201B:
            case 0x2032:
                return "'";
            case 0x201C:
            case 0x201D:
            case 0x201E:
            case 0x201F:
            case 0x2033:
                return "\"";
            case 0x2010:
            case 0x2011:
            case 0x2012:
            case 0x2013:
            case 0x2014:
            case 0x2015:
            case 0x2212:
            case 0xFE58:
            case 0xFE63:
                return "-";
            default:
                return new String(Character.toChars(codePoint));
        }
    }

    /**
     * A match in original-text UTF-16 offsets; its length includes any combining marks absorbed
     * into the matched chars.
     */
    public static final class Range {
        public final int start;
        public final int length;

        public Range(int start, int length) {
            this.start = start;
            this.length = length;
        }
    }

    private static final class MappedText {
        final String text;
        final int[] originalStarts;
        final int[] originalEnds;

        MappedText(String text, int[] originalStarts, int[] originalEnds) {
            this.text = text;
            this.originalStarts = originalStarts;
            this.originalEnds = originalEnds;
        }
    }

    /**
     * Growable int list used while building the offset arrays; when full it grows to the larger of
     * the required size and one and a half times the current capacity.
     */
    private static final class IntArrayBuilder {
        private int[] values;
        private int size;

        IntArrayBuilder(int initialCapacity) {
            // Starting at the text's char count covers one entry per char; growth happens only
            // when folding expands some code point into several chars.
            values = new int[Math.max(8, initialCapacity)];
        }

        void add(int value) {
            ensureCapacity(size + 1);
            values[size++] = value;
        }

        boolean isEmpty() {
            return size == 0;
        }

        void setLast(int value) {
            if (size > 0) {
                values[size - 1] = value;
            }
        }

        /**
         * When the array is exactly full it is returned without copying, so the builder and the
         * result then share one array.
         */
        int[] toArray() {
            if (size == values.length) {
                return values;
            }
            int[] result = new int[size];
            System.arraycopy(values, 0, result, 0, size);
            return result;
        }

        private void ensureCapacity(int requiredCapacity) {
            if (requiredCapacity <= values.length) {
                return;
            }
            int nextCapacity = Math.max(requiredCapacity, values.length + (values.length >> 1));
            int[] resized = new int[nextCapacity];
            System.arraycopy(values, 0, resized, 0, size);
            values = resized;
        }
    }
}
