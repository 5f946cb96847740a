/*
 * Exception for reader failures that passes the message and optional cause straight to the base
 * class.
 */
package unnamed;

public final class ReaderException extends ReaderExceptionBase {
    public ReaderException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReaderException(String message) {
        super(message);
    }
}
