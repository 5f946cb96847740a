// Blank checks, trimming and cutting of text (Kotlin's text helpers, under the names their callers use).
package unnamed;

public final class StringSearch {
    private StringSearch() {
    }

    public static boolean isBlank(CharSequence text) {
        return StringUtils2.isBlank(text);
    }

    // The text without leading and trailing whitespace.
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(start, end);
    }

    // The part before the first delimiter, or the whole text when there is none.
    /** Index of c in text from start, or -1; defaultsMask is the caller's default-argument mask (ignore case stays off). */
    public static int indexOfChar(String text, char c, int start, int defaultsMask) {
        return text.indexOf(c, start);
    }

    public static String substringBefore(String text, char delimiter) {
        int index = text.indexOf(delimiter);
        return index < 0 ? text : text.substring(0, index);
    }
}
