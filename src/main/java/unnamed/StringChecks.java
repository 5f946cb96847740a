/* Null and emptiness checks for strings and arguments. */
package unnamed;

public final class StringChecks {
    private StringChecks() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * trim drops characters up to U+0020, so "  \t" is blank but a non-breaking space is not.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * True when at least one argument is null. With no arguments the result is false.
     */
    public static boolean anyNull(Object... values) {
        for (Object value : values) {
            if (value == null) return true;
        }
        return false;
    }
}
