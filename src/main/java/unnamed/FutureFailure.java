/* Failure of a future whose completer was lost (garbage collected) before completing it. */
package unnamed;

public final class FutureFailure extends Exception {
    public final byte kind;

    public FutureFailure(String message, byte kind) {
        super(message);
        this.kind = kind;
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        // The stack of the finalizer thread tells nothing about the lost completer.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
