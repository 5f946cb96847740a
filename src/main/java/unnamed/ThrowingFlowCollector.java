/*
 * A flow collector that fails on the first emitted value by rethrowing the stored throwable
 * unchanged, whether checked or not, instead of wrapping it.
 */
package unnamed;

public final class ThrowingFlowCollector implements FlowCollector2 {
    public final Throwable error;

    public ThrowingFlowCollector(Throwable th) {
        this.error = th;
    }

    @Override
    public final Object emit(Object obj, Continuation2 continuation2) {
        // sneakyThrow never returns normally, so the outer throw is never reached and emit never
        // yields a value.
        throw ThrowingFlowCollector.<RuntimeException>sneakyThrow(this.error);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
