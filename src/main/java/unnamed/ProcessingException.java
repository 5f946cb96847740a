/*
 * IOException subtype built from a message, optionally with a cause, plus a public mutable
 * retryable flag that starts false.
 */
package unnamed;

import java.io.IOException;

public class ProcessingException extends IOException {
    public boolean retryable;

    public ProcessingException(final String message) {
        super(message);
    }

    public ProcessingException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
