/*
 * Resolves and caches the app's external cache directory as a canonical File. warmUp schedules
 * background resolution at most once at a time on a single-thread executor. getCacheDir resolves
 * it synchronously under a lock if still unset. A directory that is unavailable is not cached, so
 * a later call tries again.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ExternalCacheLocator {

    /**
     * Volatile so that warmUp's unlocked null check sees a value written inside the lock.
     */
    public volatile File cacheDir;

    public final Object lock = new Object();

    /**
     * Ensures that only one warmUp call schedules work while it is set.
     */
    public final AtomicBoolean initStarted = new AtomicBoolean();

    /**
     * One worker thread with an unbounded queue; the 30-second keep-alive governs how long an idle
     * worker stays.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            1,
            1,
            30L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            new NamedThreadFactory((byte) 5, "external-cache")
    );

    public ExternalCacheLocator() {
        // Lets even the single core thread exit after 30 idle seconds, so an idle locator holds no
        // thread.
        executor.allowCoreThreadTimeOut(true);
    }

    public final void warmUp(Context context) {
        if (context == null) return;
        // Nothing to do once the directory is already resolved.
        if (cacheDir != null) return;

        // compareAndSet lets exactly one caller win while the flag is clear.
        if (initStarted.compareAndSet(false, true)) {
            Context appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }
            try {
                executor.execute(new DelayedRunnable(this, appContext, (byte) 3));
            } catch (RuntimeException e) {
                // Clearing the flag after a rejected task lets a later warmUp try again.
                initStarted.set(false);
                ErrorLogger.report(e);
            }
        }
    }

    public final File getCacheDir(Context context) {
        try {
            synchronized (lock) {
                if (cacheDir == null) {
                    // The application context is preferred; the given context is used only when
                    // none is returned.
                    Context appContext = context.getApplicationContext();
                    if (appContext == null) {
                        appContext = context;
                    }

                    File externalCache = appContext.getExternalCacheDir();
                    if (externalCache == null) {
                        // A missing external cache is not remembered, so the next call queries
                        // again.
                        return null;
                    }

                    // Canonicalizing can throw IOException, which is rethrown unchecked below.
                    cacheDir = externalCache.getCanonicalFile();
                }

                return cacheDir;
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
