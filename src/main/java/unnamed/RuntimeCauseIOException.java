/*
 * IOException that keeps its cause in a RuntimeException field returned by getCause, so the
 * single-argument constructor leaves the cause null.
 */
package unnamed;

import java.io.IOException;

public final class RuntimeCauseIOException extends IOException {
    public RuntimeException cause;

    @Override
    public final Throwable getCause() {
        return this.cause;
    }

    public RuntimeCauseIOException(String message, RuntimeException exception) {
        super(message);
        this.cause = exception;
    }

    public RuntimeCauseIOException(String message) {
        super(message);
    }
}
