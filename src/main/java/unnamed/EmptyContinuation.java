/*
 * Two shared continuations picked by kind. COMPLETED (kind 0) stands for a continuation that has
 * already finished: asking it for a context or resuming it throws IllegalStateException, and its
 * toString gives the same message. CONTEXT_ONLY (kind 1) supplies DefaultContext.INSTANCE and
 * ignores any result it is resumed with.
 */
package unnamed;

public final class EmptyContinuation implements Continuation2 {
    public static final EmptyContinuation COMPLETED;
    public static final EmptyContinuation CONTEXT_ONLY;
    public final byte kind;

    static {
        COMPLETED = new EmptyContinuation((byte) 0);
        CONTEXT_ONLY = new EmptyContinuation((byte) 1);
    }

    public EmptyContinuation(byte kind) {
        this.kind = kind;
    }

    private final void consume(Object obj) {
    }

    @Override
    public final ResourceScope getContext() {
        switch (kind) {
            case 0:
                throw new IllegalStateException("This continuation is already complete");
            default:
                return DefaultContext.INSTANCE;
        }
    }

    @Override
    public final void resumeWith(Object result) {
        switch (kind) {
            case 0:
                throw new IllegalStateException("This continuation is already complete");
            default:
                return;
        }
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 0:
                return "This continuation is already complete";
            default:
                return super.toString();
        }
    }
}
