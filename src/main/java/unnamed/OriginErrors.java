/* Errors of the origins: an operation that an origin does not support. */
package unnamed;

public final class OriginErrors {
    private OriginErrors() {
    }

    public static void unsupported(String detail, String message) {
        throw new UnsupportedOperationException(message + detail);
    }
}
