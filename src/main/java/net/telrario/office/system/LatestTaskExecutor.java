/*
 * Coalesces submitted tasks so one background thread runs only the newest, passing it a generation
 * number it can check with isCurrent to learn it was superseded, cancelled or closed. submit,
 * cancelPending and close change the shared state under the object's lock, and submit and close
 * schedule a drain pass through startDrain. That pass loops on the executor thread until no task
 * or cleanup remains. close hands over a cleanup that the drain thread runs after any task already
 * taken, then shuts the executor down.
 */
package net.telrario.office.system;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.LongConsumer;

import unnamed.BudgetCalculator;
import unnamed.DispatchRunnable3;
import unnamed.ErrorLogger;
import unnamed.NamedThreadFactory;

public final class LatestTaskExecutor {
    private final ExecutorService executor;

    /**
     * Holds at most one task, and a newer submit overwrites it, so a task replaced before the
     * drain loop takes it is never run.
     */
    private LongConsumer pending;
    private Runnable cleanup;
    /**
     * Incremented by every submit, cancelPending and close, and compared by isCurrent against the
     * value a task received.
     */
    private long generation;
    private boolean closed;
    /**
     * True while a drain pass is queued or running, so startDrain queues at most one pass at a
     * time.
     */
    private boolean draining;

    public LatestTaskExecutor(String threadName) {
        executor = Executors.newSingleThreadExecutor(new NamedThreadFactory((byte) 1, threadName));
    }

    public static void drainExecutor(LatestTaskExecutor executor) {
        executor.drain();
    }

    public static Thread newThread(String name, Runnable dispatchRunnable3) {
        return createThread(name, dispatchRunnable3);
    }

    // Runs only the most recently submitted task, then any close cleanup, until nothing is left.
    private void drain() {
        while (true) {
            LongConsumer task;
            long taskGeneration;
            Runnable closeCleanup;

            // Taking and clearing the fields under the lock means a submit arriving while a task
            // runs sees draining still true and is handled by the next loop iteration rather than
            // a second pass.
            synchronized (this) {
                task = pending;
                pending = null;
                // Example: two submits raise generation from 0 to 2, and only the second task
                // runs, receiving 2.
                taskGeneration = generation;
                closeCleanup = cleanup;
                cleanup = null;

                if (task == null && closeCleanup == null) {
                    draining = false;
                    return;
                }
            }

            try {
                if (task != null) {
                    task.accept(taskGeneration);
                }
            } catch (RuntimeException | Error taskError) {
                ErrorLogger.log(taskError);
            } finally {
                if (closeCleanup != null) {
                    try {
                        closeCleanup.run();
                    } catch (RuntimeException | Error cleanupError) {
                        ErrorLogger.log(cleanupError);
                    }
                }
            }
        }
    }

    private static Thread createThread(String name, Runnable runnable) {
        return BudgetCalculator.createThread(runnable, name, true);
    }

    /**
     * Every caller holds the lock, which keeps the check and set of draining atomic.
     */
    private void startDrain() {
        if (!draining) {
            draining = true;
            executor.execute(new DispatchRunnable3((byte) 25, this));
        }
    }

    public synchronized void cancelPending() {
        // Advancing the generation makes isCurrent return false for a task that is already
        // running.
        generation++;
        pending = null;
    }

    public synchronized void close(Runnable cleanupWhenDrained) {
        if (closed) {
            return;
        }

        closed = true;
        generation++;
        pending = null;
        cleanup = cleanupWhenDrained;
        // The pass is queued before shutdown because the executor rejects new work afterwards,
        // while work already queued still runs.
        startDrain();
        executor.shutdown();
    }

    public synchronized boolean isCurrent(long submittedGeneration) {
        // Once closed, no generation counts as current.
        return !closed && generation == submittedGeneration;
    }

    public boolean submit(LongConsumer task) {
        synchronized (this) {
            if (closed) {
                return false;
            }

            pending = task;
            generation++;
            startDrain();
        }
        return true;
    }
}
