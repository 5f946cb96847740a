/* Hands the share ZIP's progress (files done, bytes packed) to its task on the main thread, at most every 200 ms. */
package unnamed;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * onBytes and onEntryDone are called from the packing thread, and post hands snapshots to
 * executor.
 */
public final class ZipProgressReporter {
    public static final long INTERVAL_MS = 200;
    public final List entries;
    /**
     * A one-element array, so whoever else holds it sees the same running byte total.
     */
    public final long[] written;
    public final Executor executor;
    public final ShareSelectionTask task;
    public int done;
    /**
     * lastPost starts at 0, so the first onBytes posts at once.
     */
    public long lastPost;

    public ZipProgressReporter(List entries, long[] written, Executor executor, ShareSelectionTask task) {
        this.entries = entries;
        this.written = written;
        this.executor = executor;
        this.task = task;
    }

    public final void onBytes(int n) {
        written[0] += n;
        long now = System.currentTimeMillis();
        // Byte updates within 200 ms of the last post are counted but not posted.
        if (now - lastPost >= INTERVAL_MS) post(now);
    }

    public final void onEntryDone(int count) {
        done = count;
        // Finishing an entry always posts, whatever the interval.
        post(System.currentTimeMillis());
    }

    public final void post(long now) {
        lastPost = now;
        int files = done;
        long bytes = written[0];
        // files and bytes are copied first, so the runnable reports the values at post time, not
        // later ones.
        executor.execute(() -> task.onProgress(files, bytes));
    }
}
