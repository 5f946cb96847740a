/* Text checks. */
package unnamed;

public final class TextUtil {
    private TextUtil() {
    }

    /** The prefix followed by the value, as an error message. */
    public static String concat(Object value, String prefix) {
        return prefix + value;
    }

    public static boolean isBlank(CharSequence s) {
        if (s == null) return true;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) return false;
        }
        return true;
    }
}
