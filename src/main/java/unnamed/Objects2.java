// Argument checks: a null or empty argument is an error at once.
package unnamed;

public final class Objects2 {
    private Objects2() {
    }

    public static <T> T requireNonNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    /**
     * The message becomes text only when the check fails, so a null message gives the text "null".
     */
    public static <T> T requireNonNull(T value, Object message) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }

    /**
     * Null and zero-length strings both fail with the same exception; whitespace-only text passes.
     */
    public static String requireNonEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return value;
    }

    /**
     * Takes the message before the condition; only a false condition throws.
     */
    public static void checkArgument(Object message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    /**
     * Same as the one-argument requireNonNull: a null value throws a NullPointerException with no
     * message.
     */
    public static <T> T checkNotNull(T value) {
        return requireNonNull(value);
    }
}
