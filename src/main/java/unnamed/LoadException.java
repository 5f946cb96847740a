/*
 * Exception for load failures, built from a message and an optional cause.
 */
package unnamed;

public class LoadException extends ErrorLogger {
    public LoadException(String message) {
        super(message);
    }

    public LoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
