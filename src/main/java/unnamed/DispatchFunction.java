/*
 * Routes each apply call to one of three behaviors picked by kind, casting the stored target and
 * the argument to the types that behavior expects. Kind 0 ignores its integer argument and returns
 * what the source's supplier fetches. Kind 1 submits a storage read on the store's executor and
 * registers that future with the event tracker. Any other kind recovers from an error by using the
 * loader's fallback, or else by returning an already failed future.
 */
package unnamed;

import java.util.Objects;

public final class DispatchFunction
implements AsyncTransformer {
    public final byte kind;
    public final Object target;

    public DispatchFunction(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final PendingResult apply(Object arg) {
        byte kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: {
                dramerex.ResultSource source = (dramerex.ResultSource)target;
                Integer n = (Integer)arg;
                return source.supplier.fetch();
            }
            case 1: {
                dramerex.ProgramRequest request = (dramerex.ProgramRequest)target;
                Boolean flag = (Boolean)arg;
                dramerex.ProgramStore store = request.store;
                dramerex.EventTracker tracker = store.eventTracker;
                dramerex.EventId eventId = dramerex.EventId.EVENT_ID_DG_STORAGE_GET_PROGRAM;
                TaskFuture future = FutureTasks.submit(new DispatchCallable(store, (byte)0), store.executor);
                tracker.track(eventId, (TrackedFuture)future);
                return future;
            }
            default: {
                dramerex.FallbackLoader loader = (dramerex.FallbackLoader)target;
                Throwable error = (Throwable)arg;
                ChainedFuture result;
                if (loader.hasFallback) {
                    result = FutureChains.transform(loader.fallbackSource.next(), new FallbackCallback(loader, (byte)0), InlineExecutor.INSTANCE);
                } else {
                    // A null error throws NullPointerException here rather than reaching
                    // setFailure.
                    Objects.requireNonNull(error);
                    result = new SimpleFuture();
                    result.setFailure(error);
                }
                return result;
            }
        }
    }
}
