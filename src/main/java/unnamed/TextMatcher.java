package unnamed;

import java.util.function.BiConsumer;

// Finds a query in a stream of folded characters (case and accents ignored, as TextSearch folds
// them), reporting each match's start and end offsets; matches do not overlap. A finished match
// stays pending while characters that fold to nothing may still extend its end.
public final class TextMatcher {
    public final String pattern;
    public final BiConsumer<Long, Long> sink;
    public long pendingStart = -1L;
    public long pendingEnd;
    private final int[] failure;
    private final long[] starts;
    private int matched;
    private long fed;

    public TextMatcher(String query, BiConsumer<Long, Long> sink) {
        this.sink = sink;
        StringBuilder folded = new StringBuilder();
        String text = query == null ? "" : query;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            folded.append(TextSearch.foldChar(cp));
            i += Character.charCount(cp);
        }
        this.pattern = folded.toString().trim();
        this.failure = new int[pattern.length()];
        for (int i = 1, k = 0; i < pattern.length(); i++) {
            while (k > 0 && pattern.charAt(i) != pattern.charAt(k)) k = failure[k - 1];
            if (pattern.charAt(i) == pattern.charAt(k)) k++;
            failure[i] = k;
        }
        this.starts = new long[Math.max(1, pattern.length())];
    }

    public static char foldAscii(int character) {
        return TextSearch.foldChar(character).charAt(0);
    }

    public String fold(int character) {
        return TextSearch.foldChar(character);
    }

    public void feed(char c, long start, long end) {
        if (pattern.isEmpty()) return;
        starts[(int) (fed++ % starts.length)] = start;
        while (matched > 0 && c != pattern.charAt(matched)) matched = failure[matched - 1];
        if (c == pattern.charAt(matched)) matched++;
        if (matched == pattern.length()) {
            pendingStart = starts[(int) ((fed - pattern.length()) % starts.length)];
            pendingEnd = end;
            matched = 0;
        }
    }

    public void flushPending() {
        if (pendingStart < 0L) return;
        long start = pendingStart;
        pendingStart = -1L;
        sink.accept(start, pendingEnd);
    }
}
