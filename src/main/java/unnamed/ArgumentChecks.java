// Argument checks: fail throws IllegalArgumentException with the formatted message; checkNotNull throws NullPointerException with the message.
package unnamed;

public final class ArgumentChecks {
    public static void fail(String format, Object[] args) {
        throw new IllegalArgumentException(String.format(format, args));
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
