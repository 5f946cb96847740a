// Failures of the reflective type helpers: a message followed by the type it is about.
package unnamed;

public final class TypeErrors {
    private TypeErrors() {
    }

    public static void fail(Object type, String message) {
        throw new IllegalArgumentException(message + type);
    }
}
