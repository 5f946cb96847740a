/*
 * A ThreadFactory whose kind byte, fixed at construction, decides how each thread is built: a
 * named Thread, a BackgroundThread or WorkerThread, or a thread from the default executor factory
 * that wraps the task.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ThreadFactories implements ThreadFactory {

    public static final ThreadFactories DEFAULT = new ThreadFactories((byte) 4);
    public final byte kind;

    public ThreadFactories(byte b) {
        this.kind = b;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // Kinds outside 0 to 3, including DEFAULT's 4, take the default branch and get a thread
        // named ProcessStablePhenotypeFlag.
        switch (kind) {
            case 0:
                return new Thread(new ThreadTask(runnable, (byte) 0), "glide-active-resources");
            case 1:
                return new BackgroundThread(runnable);
            case 2:
                return new WorkerThread(runnable);
            case 3:
                return Executors.defaultThreadFactory().newThread(new ThreadTask(this, runnable));
            default:
                // reading the field makes sure PhenotypeFlags is initialized first
                Object state = PhenotypeFlags.state;
                return new Thread(runnable, "ProcessStablePhenotypeFlag");
        }
    }
}
