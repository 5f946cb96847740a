package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The ebook search script, loaded once for all viewers: cachedFuture (guarded by the class lock)
 * completes with the script text; executor is the one background thread that reads it.
 */
public final class ScriptCache {
    public static CompletableFuture cachedFuture;

    public static final ExecutorService executor = newExecutor();

    private ScriptCache() {
    }

    private static ExecutorService newExecutor() {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), runnable -> {
                    Thread thread = new Thread(runnable, "ebook-search-script");
                    thread.setDaemon(true);
                    return thread;
                });
        return pool;
    }
}
