/* The background thread that packs and cleans up temporary share files. */
package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TempFileCleaner {
    /**
     * One daemon thread named temp-files runs tasks in submission order from an unbounded queue.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), runnable -> {
                Thread thread = new Thread(runnable, "temp-files");
                thread.setDaemon(true);
                return thread;
            });

    static {
        // Lets that thread end after 30 idle seconds; the next task starts a new one.
        executor.allowCoreThreadTimeOut(true);
    }

    private TempFileCleaner() {
    }
}
