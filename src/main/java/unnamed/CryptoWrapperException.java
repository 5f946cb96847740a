/*
 * Checked exception that carries a message and, optionally, the exception that caused it.
 */
package unnamed;

public class CryptoWrapperException extends Exception {

    public Exception cause;

    public CryptoWrapperException(String message, Exception cause) {
        super(message);
        this.cause = cause;
    }

    /**
     * Returns the stored field, so the message-only constructor yields null.
     */
    @Override
    public final Throwable getCause() {
        return cause;
    }

    public CryptoWrapperException(String message) {
        super(message);
    }
}
