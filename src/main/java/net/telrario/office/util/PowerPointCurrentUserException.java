/*
 * Reports a malformed PowerPoint Current User stream as an unchecked exception that carries a
 * reason and two counts, and lets callers locate it inside a chain of wrapping exceptions.
 */
package net.telrario.office.util;

/** Thrown for a malformed PowerPoint Current User stream. */
public final class PowerPointCurrentUserException extends IllegalStateException {

    public enum Reason {
        MISSING_STREAM, TRUNCATED_STREAM, STREAM_TOO_LARGE,
        INVALID_USERNAME_LENGTH, TRUNCATED_USERNAME
    }

    private final Reason reason;
    private final int observed;
    private final int expected;

    public PowerPointCurrentUserException(Reason reason, int observed, int expected) {
        // The message is fixed, so the reason and counts can be read only through the getters.
        super("Invalid PowerPoint Current User stream");
        this.reason = reason;
        this.observed = observed;
        this.expected = expected;
    }

    public static PowerPointCurrentUserException find(Throwable failure) {
        // Stops after 32 causes, so a looping chain ends, and returns null when none matches.
        for (int depth = 0; failure != null && depth < 32; depth++, failure = failure.getCause()) {
            if (failure instanceof PowerPointCurrentUserException) {
                return (PowerPointCurrentUserException) failure;
            }
        }
        return null;
    }

    public Reason getReason() { return reason; }
    public int getObserved() { return observed; }
    public int getExpected() { return expected; }
}
