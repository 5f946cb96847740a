/* A configuration fetch failed. */
package unnamed;

/**
 * Keeps the lower-level failure as the cause, so its stack trace stays attached.
 */
public class FetchException extends Exception {
    public FetchException(String message) {
        super(message);
    }

    public FetchException(String message, Throwable cause) {
        super(message, cause);
    }
}
