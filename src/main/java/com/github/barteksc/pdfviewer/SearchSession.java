/*
 * Runs search jobs one at a time on a single daemon worker thread. Each submit aborts the previous
 * job and drops queued ones, so only the latest is left to run. close aborts the current job and
 * shuts the executor down, and awaitStopped blocks until the worker ends.
 */
package com.github.barteksc.pdfviewer;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class SearchSession {
    public interface Job extends Runnable {
        void abort();
    }

    private final ThreadPoolExecutor executor;
    private Job latest;
    private boolean closed;

    public SearchSession() {
        // The executor has one thread and an unbounded queue, and the core thread may exit after
        // 30 s idle.
        executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), SearchSession::newDaemonThread);
        executor.allowCoreThreadTimeOut(true);
    }

    private static Thread newDaemonThread(Runnable work) {
        Thread thread = new Thread(work, "PDF search");
        thread.setDaemon(true);
        return thread;
    }

    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (latest != null) {
            latest.abort();
        }
        latest = null;
        executor.getQueue().clear();
        executor.shutdown();
    }

    public synchronized void submit(Job job) {
        if (closed) {
            job.abort();
            return;
        }
        // Resubmitting the job already held as latest does nothing, and that job is not aborted.
        if (latest == job) {
            return;
        }
        if (latest != null) {
            latest.abort();
        }
        // Clearing the queue drops jobs that never started. A job already running gets only
        // abort(), so it must stop on its own.
        executor.getQueue().clear();
        latest = job;
        executor.execute(job);
    }

    /**
     * The wait ends only once the executor has terminated, which needs close first. Interrupts do
     * not end the wait; the interrupt status is restored afterwards.
     */
    public void awaitStopped() {
        boolean interrupted = false;
        while (true) {
            try {
                while (!executor.awaitTermination(Long.MAX_VALUE,
                        TimeUnit.NANOSECONDS)) {
                    // Wait until the executor has stopped.
                }
                break;
            } catch (InterruptedException error) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
