/*
 * Unchecked exception that wraps a cause, with or without a message.
 */
package unnamed;

public final class WrappedException extends RuntimeException {
    public WrappedException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public WrappedException(Throwable cause) {
        super(cause);
    }
}
