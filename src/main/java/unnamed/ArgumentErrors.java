/*
 * Throws IllegalArgumentException carrying the given message; the class cannot be instantiated.
 */
package unnamed;

/** Rejects an invalid argument. */
public final class ArgumentErrors {
    private ArgumentErrors() {
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
