/*
 * Finds a query in a character stream with loose matching: both sides are folded code point by
 * code point, so fullwidth ASCII, whitespace, dashes and quotes become plain forms, combining
 * accents are dropped and letters are lowercased. search folds the query and builds a KMP failure
 * table. It then reads the source once, keeping a ring of source offsets so each match maps back
 * to stream positions. It counts every match and picks one relative to an anchor offset, falling
 * back to the first or last match.
 */
package unnamed;

import java.io.IOException;
import java.io.PushbackReader;
import java.text.Normalizer;
import java.util.Locale;

import com.talmelia.highlightjs.utils.CodeDocument;
import com.talmelia.highlightjs.utils.SourceSearch;

public abstract class TextSearch {
    /**
     * Shared one-character strings for ASCII, with A–Z replaced by a–z, so foldChar returns a
     * cached string for any code point below 128.
     */
    public static final String[] asciiLower = new String[128];

    static {
        for (int i = 0; i < 128; i++) {
            asciiLower[i] = String.valueOf((char) ((i >= 'A' && i <= 'Z') ? (char) (i + ('a' - 'A')) : i));
        }
    }

    public static String foldChar(int cp) {
        // Fullwidth forms U+FF01 to U+FF5E sit 0xFEE0 above ASCII '!' to '~', so 'Ａ' (U+FF21)
        // becomes 'A' and then 'a'.
        if (cp >= '！' && cp <= '～') {
            cp -= 0xFEE0;
        }
        if (Character.isWhitespace(cp) || Character.isSpaceChar(cp) || cp == '\uFEFF') {
            cp = ' ';
        }
        if ((cp >= '‐' && cp <= '―') || cp == '−' || cp == '\uFE58' || cp == '\uFE63') {
            cp = '-';
        }
        if ((cp >= '‘' && cp <= '‛') || cp == '′' || cp == 'ʼ') {
            cp = '\'';
        }
        if ((cp >= '“' && cp <= '‟') || cp == '″') {
            cp = '\"';
        }
        if (cp < 128) {
            return asciiLower[cp];
        }
        // Other code points are decomposed and chars in U+0300–U+036F dropped, so 'é' becomes 'e'
        // plus U+0301, then just 'e'; the result may be empty or longer than one char.
        String nfd = Normalizer.normalize(new String(Character.toChars(cp)), Normalizer.Form.NFD);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nfd.length(); i++) {
            if (nfd.charAt(i) < '\u0300' || nfd.charAt(i) > '\u036f') {
                sb.append(nfd.charAt(i));
            }
        }
        return sb.toString().toLowerCase(Locale.ROOT);
    }


    public static SourceSearch.Result search(CodeDocument source, String query, long anchorPos, boolean reverse) throws IOException {
        // The limit is on the raw query's UTF-16 length, and the caller gets null rather than a
        // result.
        if (query.length() > 4096) {
            ErrorReporter.log("Search query is too long");
            return null;
        }

        StringBuilder qb = new StringBuilder();
        query.codePoints().forEach(cp -> qb.append(foldChar(cp)));
        String q = qb.toString();
        // A query that folds to nothing, such as one made only of combining marks, reports no
        // position and zero occurrences.
        if (q.isEmpty()) {
            return new SourceSearch.Result(-1, -1, 0, 0);
        }

        // fail[i] is the length of the longest proper prefix of q that is also a suffix of
        // q[0..i]; for "abab" it is [0,0,1,2].
        int[] fail = new int[q.length()];
        for (int i = 1, k = 0; i < q.length(); i++) {
            while (k > 0 && q.charAt(i) != q.charAt(k)) {
                k = fail[k - 1];
            }
            if (q.charAt(i) == q.charAt(k)) {
                k++;
            }
            fail[i] = k;
        }

        long windowStarts[] = new long[q.length()];
        long bestStart = -1, bestEnd = -1, lastStart = -1, lastEnd = -1;
        int bestOcc = 0, occ = 0;


        long windowIdx = 0, firstStart = -1, firstEnd = -1;
        int k = 0;
        try (PushbackReader reader = new PushbackReader(source.openReader(), 1)) {
            for (long pos = 0, p = 0; ; pos = p) {
                int cp = reader.read();
                if (cp == -1) {
                    break;
                }
                if ((pos & 0xFFF) == 0L) {
                    CharsetDetector.checkCancelled();
                }
                p = pos + 1;
                char c = (char) cp;
                // Offsets count UTF-16 units: a valid surrogate pair is one code point and moves p
                // by 2, while a high surrogate followed by anything else is pushed back and folded
                // alone.
                if (Character.isHighSurrogate(c)) {
                    int low = reader.read();
                    if (low != -1) {
                        char c2 = (char) low;
                        if (Character.isLowSurrogate(c2)) {
                            cp = Character.toCodePoint(c, c2);
                            p = pos + 2;
                        } else {
                            reader.unread(low);
                        }
                    }
                }
                // All chars folded from one code point share start offset pos, and a match always
                // ends at p, just past that code point.
                for (char follows : foldChar(cp).toCharArray()) {
                    windowStarts[(int) (windowIdx++ % q.length())] = pos;
                    while (k > 0 && follows != q.charAt(k)) {
                        k = fail[k - 1];
                    }
                    if (follows == q.charAt(k)) {
                        k++;
                    }
                    if (k == q.length()) {
                        // With query length 3 and windowIdx 7, slot (7-3)%3 = 1 holds the offset
                        // stored at index 4, where the match began.
                        lastStart = windowStarts[(int) ((windowIdx - q.length()) % q.length())];
                        occ++;
                        if (firstStart == -1L) {
                            firstStart = lastStart;
                            firstEnd = p;
                        }
                        // Forward mode keeps the first match starting after anchorPos and reverse
                        // mode the last starting before it; bestOcc is that match's 1-based
                        // ordinal.
                        if ((!reverse && bestStart == -1L && lastStart > anchorPos) || (reverse && lastStart < anchorPos)) {
                            bestStart = lastStart;
                            bestEnd = p;
                            bestOcc = occ;
                        }
                        lastEnd = p;
                        // Resetting k makes matches non-overlapping: query "aa" in "aaa" counts
                        // once.
                        k = 0;
                    }
                }
            }
        }
        CharsetDetector.checkCancelled();
        // With no match on the wanted side, forward takes the first match and reverse the last;
        // with no match at all the result is (-1,-1,0,0).
        if ((bestStart == -1 && occ > 0)) {
            if (!reverse) {
                bestStart = firstStart;
                bestEnd = firstEnd;
                bestOcc = 1;
            } else {
                bestStart = lastStart;
                bestEnd = lastEnd;
                bestOcc = occ;
            }
        }
        return new SourceSearch.Result(bestStart, bestEnd, bestOcc, occ);
    }

}
