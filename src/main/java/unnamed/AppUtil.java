package unnamed;

/** String helpers of the PDF editor's copy store. */
public final class AppUtil {
    private AppUtil() {
    }

    /** The text from index start with its last count chars dropped; "a.pdf" less 4 is "a". */
    public static String dropLast(int count, int start, String text) {
        return text.substring(start, Math.max(start, text.length() - count));
    }
}
