// Lenient number parsing for text that comes from pages and links.
package unnamed;

public final class ParseUtils {
    private ParseUtils() {
    }

    /** The decimal int in value (surrounding blanks allowed), or defaultValue when there is none. */
    public static int parseInt(int defaultValue, String value) {
        if (value == null) return defaultValue;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
