/*
 * Wraps a Throwable; toString gives "FAILURE (message)", and a null message prints as null.
 */
package unnamed;

public final class FailureResult2 extends CompoundFileSanitizer {

    public final Throwable cause;

    public FailureResult2(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public final String toString() {
        return "FAILURE (" + this.cause.getMessage() + ")";
    }
}
