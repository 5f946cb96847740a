/* An I/O failure carried through code that cannot throw checked exceptions; the message names what failed. */
package unnamed;

public final class WrappedIOException extends RuntimeException {
    public WrappedIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
