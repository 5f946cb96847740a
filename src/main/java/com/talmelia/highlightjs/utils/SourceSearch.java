/*
 * Searches a document's text for a query, ignoring differences that fold() removes: letter case,
 * fullwidth ASCII forms, kinds of whitespace, dashes, quotes and combining accents. find() reads
 * the document once through a PushbackReader, folds each source code point, and runs a KMP matcher
 * over the folded chars against the query string built by CodePointAppender. A ring buffer maps
 * folded chars back to source offsets. Every non-overlapping match is counted, and the one nearest
 * the start position in the requested direction is returned, wrapping around when none lies on
 * that side. Offsets count UTF-16 chars of the document's reader.
 */
package com.talmelia.highlightjs.utils;

import java.io.IOException;
import java.io.PushbackReader;
import java.text.Normalizer;
import java.util.Locale;

import unnamed.CodePointAppender;
import unnamed.ErrorReporter;

public final class SourceSearch {
    /**
     * Lowercased one-char strings for code points 0 to 127, so fold() returns a shared string for
     * ASCII input instead of building one.
     */
    private static final String[] ASCII = new String[128];

    static {
        for (int i = 0; i < ASCII.length; i++) {
            int folded = i >= 'A' && i <= 'Z' ? i + ('a' - 'A') : i;
            ASCII[i] = String.valueOf((char) folded);
        }
    }

    private SourceSearch() {
    }

    /**
     * Holds one search outcome: start and end are char offsets with end exclusive, or -1 when
     * nothing matched. index is the 1-based ordinal of the chosen match among all matches, and
     * count is the total.
     */
    public static final class Result {
        public final long start;
        public final long end;
        public final int index;
        public final int count;

        public Result(long start, long end, int index, int count) {
            this.start = start;
            this.end = end;
            this.index = index;
            this.count = count;
        }
    }

    /**
     * Appends the case/width-folded form of a code point.
     */
    public static void appendFolded(StringBuilder builder, int codePoint) {
        builder.append(fold(codePoint));
    }

    public static Result find(CodeDocument document, String rawQuery, long startPosition, boolean backward)
            throws IOException {
        // The limit counts UTF-16 units of the raw query. An oversized query yields null, unlike
        // an empty one, which yields a no-match Result.
        if (rawQuery.length() > 4096) {
            ErrorReporter.report("Search query is too long");
            return null;
        }
        final StringBuilder builder = new StringBuilder();
        rawQuery.codePoints().forEach(new CodePointAppender(builder));
        String query = builder.toString();
        if (query.isEmpty()) {
            return new Result(-1L, -1L, 0, 0);
        }
        // KMP failure table over the folded query.
        int[] pattern = new int[query.length()];
        // pattern[i] is the length of the longest proper prefix of query[0..i] that is also its
        // suffix, so "abab" gives [0, 0, 1, 2].
        for (int i = 1; i < query.length(); i++) {
            int prefix = pattern[i - 1];
            while (prefix > 0 && query.charAt(i) != query.charAt(prefix)) {
                prefix = pattern[prefix - 1];
            }
            if (query.charAt(i) == query.charAt(prefix)) {
                prefix++;
            }
            pattern[i] = prefix;
        }
        // Ring buffer of source positions for the last query.length() folded chars.
        long[] recentStarts = new long[query.length()];
        long recentCount = 0;
        int matched = 0;
        int ordinal = 0;
        int currentOrdinal = 0;
        long nextStart = -1;
        long nextEnd = -1;
        long wrappedStart = -1;
        long wrappedEnd = -1;
        long lastStart = -1;
        long lastEnd = -1;
        // A one-char pushback buffer is enough because at most one char is read ahead, after a
        // high surrogate.
        try (PushbackReader input = new PushbackReader(document.openReader(), 1)) {
            long position = 0;
            for (;;) {
                int codePoint = input.read();
                if (codePoint == -1) {
                    break;
                }
                // The cancellation check runs whenever position is a multiple of 4096 chars.
                if ((position & 0xFFF) == 0) {
                    SourceDecoder.checkCancelled();
                }
                long end = position + 1;
                char first = (char) codePoint;
                if (Character.isHighSurrogate(first)) {
                    int second = input.read();
                    if (second != -1 && Character.isLowSurrogate((char) second)) {
                        codePoint = Character.toCodePoint(first, (char) second);
                        end = position + 2;
                    } else if (second != -1) {
                        input.unread(second);
                    }
                }
                String folded = fold(codePoint);
                for (int index = 0; index < folded.length(); index++) {
                    char character = folded.charAt(index);
                    // Each folded char records the offset of the source code point it came from.
                    // The slot query.length() chars back then gives a match's source start, even
                    // when one code point folds to zero or several chars.
                    recentStarts[(int) (recentCount % query.length())] = position;
                    recentCount++;
                    while (matched > 0 && character != query.charAt(matched)) {
                        matched = pattern[matched - 1];
                    }
                    if (character == query.charAt(matched)) {
                        matched++;
                    }
                    if (matched != query.length()) {
                        continue;
                    }
                    // Because matched reached query.length(), at least that many chars have been
                    // recorded, so the index is never negative.
                    long start = recentStarts[(int) ((recentCount - query.length())
                            % query.length())];
                    ordinal++;
                    if (wrappedStart == -1) {
                        wrappedStart = start;
                        wrappedEnd = end;
                    }
                    // Without backward set, this keeps the first match starting after startPosition;
                    // otherwise it keeps the last match starting before it.
                    if (!backward && nextStart == -1 && start > startPosition
                            || backward && start < startPosition) {
                        nextStart = start;
                        nextEnd = end;
                        currentOrdinal = ordinal;
                    }
                    lastStart = start;
                    lastEnd = end;
                    // Restarting from zero makes matches non-overlapping: the query "aa" finds one
                    // match in "aaa", at offset 0.
                    matched = 0;
                }
                position = end;
            }
        }
        SourceDecoder.checkCancelled();
        // No match on the requested side of the start position: wrap around.
        if (nextStart == -1 && ordinal > 0) {
            nextStart = backward ? lastStart : wrappedStart;
            nextEnd = backward ? lastEnd : wrappedEnd;
            currentOrdinal = backward ? ordinal : 1;
        }
        return new Result(nextStart, nextEnd, currentOrdinal, ordinal);
    }

    /**
     * The mappings are applied in sequence: fullwidth U+FF01 to U+FF5E shifts down to ASCII 0x21
     * to 0x7E, so U+FF21 becomes 'A' and then "a". Any whitespace, space separator or U+FEFF
     * becomes a space. The listed dash, quote and prime code points become '-', '\'' or '"'.
     */
    public static String fold(int codePoint) {
        if (codePoint >= 0xFF01 && codePoint <= 0xFF5E) {
            codePoint -= 0xFEE0;
        }
        if (Character.isWhitespace(codePoint) || Character.isSpaceChar(codePoint)
                || codePoint == 0xFEFF) {
            codePoint = ' ';
        }
        if (codePoint >= 0x2010 && codePoint <= 0x2015
                || codePoint == 0x2212 || codePoint == 0xFE58 || codePoint == 0xFE63) {
            codePoint = '-';
        }
        if (codePoint >= 0x2018 && codePoint <= 0x201B || codePoint == 0x2032 || codePoint == 0x02BC) {
            codePoint = '\'';
        }
        if (codePoint >= 0x201C && codePoint <= 0x201F || codePoint == 0x2033) {
            codePoint = '"';
        }
        if (codePoint < ASCII.length) {
            return ASCII[codePoint];
        }
        String decomposed = Normalizer.normalize(new String(Character.toChars(codePoint)),
                Normalizer.Form.NFD);
        StringBuilder stripped = new StringBuilder();
        for (int index = 0; index < decomposed.length(); index++) {
            char character = decomposed.charAt(index);
            if (character < '\u0300' || character > '\u036f') {
                stripped.append(character);
            }
        }
        return stripped.toString().toLowerCase(Locale.ROOT);
    }
}
