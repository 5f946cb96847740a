/*
 * Static helpers that each throw at once, so none of them ever returns normally; the last builds
 * its message with String.format from the format and arguments.
 */
package unnamed;

/** Rejects unsupported operations and invalid arguments. */
public final class Errors {
    private Errors() {
    }

    public static void throwUnsupported() {
        throw new UnsupportedOperationException();
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalArgument(String format, Object... args) {
        throw new IllegalArgumentException(String.format(format, args));
    }
}
