/*
 * Keeps one process-wide ServiceHolder whose Holder wraps a cached thread pool. holder stays null
 * until initialize runs, and later calls keep the first pool.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// The app's shared background service: one executor, made once when the app starts.
public final class ServiceHolder {
    private static final ServiceHolder INSTANCE = new ServiceHolder();

    public Holder holder;

    public static ServiceHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized, so two concurrent first calls cannot each create a pool.
     */
    public synchronized void initialize() {
        if (holder == null) holder = new Holder(Executors.newCachedThreadPool());
    }

    public static final class Holder {
        public final Executor executor;

        Holder(ExecutorService executor) {
            this.executor = executor;
        }
    }
}
