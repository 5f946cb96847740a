/*
 * Merges thumbnail requests per file path. load reuses the pending ThumbnailRequest for a path or
 * creates one, then attaches a Request callback. It starts a job on the thumbnail executor when
 * the entry has none running or waiting. An entry stays in pendingByPath until finishRequests
 * posts one Result to each attached callback on the main thread, or until its last callback
 * cancels. load, startPendingTasks and Request.cancel hold lock while they call finishRequests,
 * startTask or removeEntry.
 */
package net.telrario.officereader.tasks;

import android.os.SystemClock;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import unnamed.ExecutorSink;
import unnamed.RenderCallback;
import unnamed.RequestManagerFactory;
import unnamed.RunnableDispatcher;

public final class PdfThumbnailRequests {
    /**
     * At most 64 paths are tracked before load evicts one to make room.
     */
    private static final int MAX_ACTIVE = 64;
    private static final int RESULT_CACHE_LIMIT = 128;
    /**
     * A cached result expires 120 seconds after it is stored, measured on the uptime clock.
     */
    private static final long RESULT_CACHE_AGE = 120_000L;

    public final Object lock = new Object();
    public final LinkedHashMap<String, ThumbnailRequest> pendingByPath = new LinkedHashMap<>();
    // Each value is the result key with the uptime at which it expires.
    public final LinkedHashMap<String, Pair<String, Long>> recentResults = new LinkedHashMap<>();
    public final PdfThumbnailHelper source;
    public final RequestManagerFactory signatures;
    public final ThreadPoolExecutor thumbnailExecutor;
    public final ThreadPoolExecutor renderExecutor;
    public final ExecutorSink mainExecutor;
    /**
     * Written under lock by setPaused and read by startPendingTasks.
     */
    public boolean paused;
    public volatile long pauseGeneration;

    @SuppressWarnings("SameParameterValue")
    public PdfThumbnailRequests(final PdfThumbnailHelper source,
                                final RequestManagerFactory signatures,
                                final ThreadPoolExecutor thumbnailExecutor,
                                final ThreadPoolExecutor renderExecutor,
                                final ExecutorSink mainExecutor,
                                final Object ignoredPeekCanceller) {
        this.source = source;
        this.signatures = signatures;
        this.thumbnailExecutor = thumbnailExecutor;
        this.renderExecutor = renderExecutor;
        this.mainExecutor = mainExecutor;
    }

    public Request load(final String path, final Consumer<Result> callback) {
        final Request request;
        synchronized (lock) {
            ThumbnailRequest entry = pendingByPath.get(path);
            if (entry == null) {
                // At 64 entries, the oldest uncancelled entry in insertion order is finished with
                // a null file and an empty signature. This removes it, so the new path fits.
                if (pendingByPath.size() >= MAX_ACTIVE) {
                    for (final ThumbnailRequest stale : new ArrayList<>(pendingByPath.values())) {
                        if (!stale.cancelled) {
                            finishRequests(stale, new Result(null, "", false, stale.message));
                            break;
                        }
                    }
                }
                entry = new ThumbnailRequest(path);
                pendingByPath.put(path, entry);
            }
            request = new Request(entry, callback);
            entry.callbacks.add(request);
            // A job starts only if the entry is not cancelled, has no job in pageData, has no
            // queued signature request in source, and is not waiting in ready for a resume.
            if (!entry.cancelled && entry.pageData == null && entry.source == null && !entry.ready) {
                startTask(entry, false);
            }
        }
        return request;
    }

    public final void finishRequests(final ThumbnailRequest entry, final Result result) {
        // Callbacks are copied and cleared before removeEntry, so results go to exactly the
        // requests attached now, each posted to the main thread.
        final ArrayList<Request> requests = new ArrayList<>(entry.callbacks);
        entry.callbacks.clear();
        removeEntry(entry);
        for (final Request request : requests) {
            mainExecutor.execute(new RunnableDispatcher(request, result, (byte) 16));
        }
    }

    public final void startTask(final ThumbnailRequest entry, final boolean render) {
        // The job is stored in pageData before it runs, so removeEntry can find it and pull it
        // from either queue.
        final RenderCallback renderCallback = new RenderCallback((byte) 1, this, entry, render);
        entry.pageData = renderCallback;
        (render ? renderExecutor : thumbnailExecutor).execute(entry.pageData);
    }

    public final void startPendingTasks() {
        synchronized (lock) {
            // Nothing starts while paused, while a viewer is open, or while Pdfium disallows
            // background work; ready entries keep waiting.
            if (paused || !PdfThumbnailWorkController.canRunBackgroundWork()) return;
            for (final ThumbnailRequest entry : pendingByPath.values()) {
                if (!entry.ready || entry.cancelled || entry.pageData != null || entry.source != null)
                    continue;
                // ready is cleared before starting, so a later pass does not start the same entry
                // twice.
                entry.ready = false;
                startTask(entry, false);
            }
        }
    }

    // Drops the entry when nobody waits for it any more, otherwise marks it to be started again.
    public final void scheduleRetry(final ThumbnailRequest entry) {
        // Clearing cancelled first lets a kept entry pass the checks in startPendingTasks.
        entry.cancelled = false;
        if (!isActive(entry)) {
            removeEntry(entry);
            return;
        }
        entry.ready = true;
        startPendingTasks();
    }

    public final void removeEntry(final ThumbnailRequest entry) {
        // The two-argument remove drops the mapping only if it still points to this entry, so a
        // newer entry for the same path survives.
        pendingByPath.remove(entry.path, entry);
        final RunnableDispatcher queuedRequest = entry.source;
        if (queuedRequest != null) {
            // The signature queue belongs to another object and is edited under that object's own
            // monitor.
            synchronized (signatures) {
                final List<?> queued = (List<?>) signatures.requestsByPath.get(entry.path);
                if (queued != null) queued.remove(queuedRequest);
            }
        }
        if (entry.pageData != null) {
            // The job is pulled from both executors because it may have gone to either one. remove
            // only drops a job that is still queued, not one already running.
            thumbnailExecutor.remove(entry.pageData);
            renderExecutor.remove(entry.pageData);
        }
        entry.pageData = null;
        entry.source = null;
    }

    public final boolean isActive(final ThumbnailRequest entry) {
        synchronized (lock) {
            // An entry is active while the map still maps its path to it and at least one callback
            // waits.
            return pendingByPath.get(entry.path) == entry && !entry.callbacks.isEmpty();
        }
    }

    /**
     * Stores the entry's message under its path, expiring 120 seconds from now. Re-putting a key
     * keeps its old insertion position. Past 128 keys, the oldest inserted ones are dropped one by
     * one.
     */
    public final void cacheResult(final ThumbnailRequest entry) {
        final String key = entry.path;
        final Pair<String, Long> value = new Pair<>(entry.message, SystemClock.
                uptimeMillis() + RESULT_CACHE_AGE);
        recentResults.put(key, value);
        while (recentResults.size() > RESULT_CACHE_LIMIT) {
            final Iterator<String> oldest = recentResults.keySet().iterator();
            oldest.next();
            oldest.remove();
        }
    }

    public final class Request {
        public final ThumbnailRequest entry;
        public final Consumer<Result> callback;
        public volatile boolean cancelled;

        public Request(final ThumbnailRequest entry, final Consumer<Result> callback) {
            this.entry = entry;
            this.callback = callback;
        }

        /**
         * Removing the last callback drops an uncancelled entry at once. A cancelled entry is left
         * for scheduleRetry, which drops it once isActive finds no callbacks.
         */
        public void cancel() {
            cancelled = true;
            synchronized (lock) {
                entry.callbacks.remove(this);
                if (entry.callbacks.isEmpty() && !entry.cancelled) removeEntry(entry);
            }
        }
    }

    public static final class Result {
        public final File file;
        public final String signature;
        public final boolean locked;
        public final String key;

        public Result(final File file, final String signature, final boolean locked, final String key) {
            this.file = file;
            this.signature = signature;
            this.locked = locked;
            this.key = key;
        }
    }
}
