/*
 * Continuation that accepts a single resumption, tracked by an int decision field changed
 * atomically through Unsafe at an offset resolved when the class loads. resumeWith forwards to
 * resume. Depending on the decision, resume either marks an early result, dispatches to the
 * unwrapped delegate, or logs a repeat.
 */
package unnamed;

public final class SafeContinuation extends ContinuationBase {
    public static final long decisionOffset;
    private volatile int _decision$volatile;

    @Override
    public final void resumeWith(Object result) {
        this.resume(result);
    }

    // Decision 0 is still open and is moved to 2; decision 1 dispatches the resumption.
    @Override
    public final void resume(Object value) {
        int intVolatile;
        // If another thread changes the decision between the read and the compare-and-swap, the
        // swap fails and the loop reads again.
        do {
            intVolatile = UnsafeAccess.UNSAFE.getIntVolatile(this, SafeContinuation.decisionOffset);
            if (intVolatile != 0) {
                if (intVolatile == 1) {
                    DispatchHelper.resume(ContinuationUtils.unwrap(this.delegate), ResultUtils.unwrapObject(value));
                    return;
                }
                AppLogger.error("Already resumed");
                return;
            }
        } while (!UnsafeAccess.UNSAFE.compareAndSwapInt(this, SafeContinuation.decisionOffset, 0, 2));
    }

    public SafeContinuation(final ExecutionContext context, final SourceType sourceType) {
        super(context, sourceType);
    }

    static {
        try {
            // The offset is looked up by field name, so renaming the field makes class
            // initialization fail.
            decisionOffset = UnsafeAccess.UNSAFE.objectFieldOffset(SafeContinuation.class.getDeclaredField("_decision$volatile"));
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The generic cast lets any Throwable, checked or not, escape with no throws clause. The
     * return type only exists so callers can write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
