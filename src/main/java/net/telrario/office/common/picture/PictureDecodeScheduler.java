/*
 * Runs keyed decode tasks on an executor, with at most one pending or running task per key, and
 * refuses keys whose decode has failed. schedule reserves the key in inFlight and submits a
 * wrapper that runs the task. The wrapper records a false result or a throw as failed, releases
 * the key and then notifies the listener. After close, schedule refuses every key, and running
 * tasks neither record failures nor notify.
 */
package net.telrario.office.common.picture;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

final class PictureDecodeScheduler {
    private static final int DEFAULT_QUEUE_CAPACITY = 32;

    interface DecodeTask {
        boolean decode();
    }

    interface CompletionListener {
        void onComplete(boolean success);
    }

    private final ExecutorService executor;
    private final Set<String> inFlight = ConcurrentHashMap.newKeySet();
    private final Set<String> failed = ConcurrentHashMap.newKeySet();
    private final AtomicBoolean closed = new AtomicBoolean();

    public PictureDecodeScheduler(ExecutorService executor) {
        this.executor = executor;
    }

    public PictureDecodeScheduler(ThreadFactory threadFactory) {
        this(createExecutor(threadFactory));
    }

    private static ExecutorService createExecutor(ThreadFactory threadFactory) {
        // One worker thread and a queue capped at 32 waiting tasks. When the thread is busy and
        // the queue is full, AbortPolicy throws RejectedExecutionException, which schedule turns
        // into false.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                1,
                1,
                15L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(DEFAULT_QUEUE_CAPACITY),
                threadFactory,
                new ThreadPoolExecutor.AbortPolicy());
        // Lets the single thread exit after 15 idle seconds, so an idle scheduler keeps no thread
        // alive.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public void close() {
        if (closed.compareAndSet(false, true)) {
            executor.shutdownNow();
            inFlight.clear();
            failed.clear();
        }
    }

    public boolean hasFailed(String key) {
        return key != null && failed.contains(key);
    }

    public boolean isInFlight(String key) {
        return key != null && inFlight.contains(key);
    }

    public boolean schedule(String key, DecodeTask task, CompletionListener listener) {
        // inFlight.add is also the duplicate check: it returns false while the key is already
        // pending, so a second request for that key is refused.
        if (key == null || task == null || closed.get() || failed.contains(key) || !inFlight.add(key)) {
            return false;
        }

        try {
            executor.execute(() -> {
                boolean complete = false;
                try {
                    if (closed.get() || Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    complete = task.decode();
                } catch (Throwable ignored) {
                    // Outside close, an exception falls through with complete still false, so the
                    // finally block marks the key as failed.
                    if (closed.get()) {
                        return;
                    }
                } finally {
                    // a failed decode is remembered so the key is not scheduled again
                    if (!complete && !closed.get()) {
                        failed.add(key);
                    }
                    inFlight.remove(key);
                    if (!closed.get() && listener != null) {
                        listener.onComplete(complete);
                    }
                }
            });
            return true;
        } catch (RejectedExecutionException e) {
            // Releases the reservation so a rejected key can be scheduled again later.
            inFlight.remove(key);
            return false;
        }
    }
}
