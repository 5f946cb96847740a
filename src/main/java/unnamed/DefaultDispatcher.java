/*
 * Singleton dispatcher whose work runs on one TaskScheduler, built in the static initializer from
 * the pool sizes, keep-alive and name in SchedulerSettings. dispatch and dispatchYield both hand
 * the block to that scheduler, differing only in the integer passed, and neither uses the context
 * argument. A parallelism request at or above the core pool size reuses this dispatcher, wrapped
 * only when a name must be attached, and smaller requests fall back to the parent class. The
 * instance refuses to be closed.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class DefaultDispatcher extends ExecutorDispatcher {
    public static final DefaultDispatcher INSTANCE;
    public TaskScheduler scheduler;

    static {
        int corePoolSize = SchedulerSettings.CORE_POOL_SIZE;
        int maxPoolSize = SchedulerSettings.MAX_POOL_SIZE;
        long keepAliveNanos = SchedulerSettings.IDLE_KEEP_ALIVE_NS;
        String name = SchedulerSettings.SCHEDULER_NAME;
        DefaultDispatcher dispatcher = new DefaultDispatcher();
        dispatcher.scheduler = new TaskScheduler(name, corePoolSize, maxPoolSize, keepAliveNanos);
        INSTANCE = dispatcher;
    }

    @Override
    public final Dispatcher limitedParallelism(int parallelism, String name) {
        Parallelism.check(parallelism);
        Dispatcher result;
        // A request of at least the core pool size gains nothing from a limit, so no limiting
        // wrapper is built here.
        if (parallelism >= SchedulerSettings.CORE_POOL_SIZE) {
            if (name != null) {
                result = new NamedDispatcher(this, name);
            } else {
                result = this;
            }
        } else {
            result = super.limitedParallelism(parallelism, name);
        }

        return result;
    }

    @Override
    public final void close() {
        // The shared instance backs every user of the default dispatcher, so closing it is
        // rejected outright.
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public final Executor getExecutor() {
        return this.scheduler;
    }

    @Override
    public final void dispatch(SourceType context, Runnable block) {
        TaskScheduler.dispatch(this.scheduler, block, 6);
    }

    @Override
    public final void dispatchYield(SourceType context, Runnable block) {
        TaskScheduler.dispatch(this.scheduler, block, 2);
    }

    @Override
    public final String toString() {
        return "Dispatchers.Default";
    }
}
