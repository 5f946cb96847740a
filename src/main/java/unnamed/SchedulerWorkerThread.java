/*
 * Runs tasks for a scheduler as either its worker or its network thread. It first takes a
 * scheduler permit, then drains its queue. When the queue is empty it waits up to 30 seconds on
 * its lock, and it exits if the queue is still empty under the scheduler monitor. exitThread
 * releases the permit, wakes monitor waiters and clears the scheduler slot that points at this
 * thread.
 */
package unnamed;

import android.os.Process;

import java.util.concurrent.BlockingQueue;

public final class SchedulerWorkerThread
        extends Thread {
    public final Scheduler scheduler;
    public final BlockingQueue<Task> taskQueue;
    public final Object lock;
    /**
     * Guarded by scheduler.monitor. exitThread is reached both on idle exit and from finally, and
     * this flag makes the release and slot clearing happen only once.
     */
    public boolean exited;

    public SchedulerWorkerThread(Scheduler scheduler, String str, BlockingQueue<Task> taskqueue) {
        super();
        exited = false;
        this.scheduler = scheduler;
        Preconditions.checkNotNull(taskqueue);
        lock = new Object();
        taskQueue = taskqueue;
        setName(str);
    }

    public final void exitThread() {
        synchronized (scheduler.monitor) {
            if (!exited) {
                scheduler.permits.release();
                scheduler.monitor.notifyAll();
                if (this == scheduler.workerThread) {
                    scheduler.workerThread = null;
                } else if (this == scheduler.networkThread) {
                    scheduler.networkThread = null;
                } else {
                    scheduler.logger().warnLog.warn("Current scheduler thread is neither worker nor network");
                }
                exited = true;
            }
        }
    }

    @Override
    public final void run()
    {
        boolean permitAcquired = false;
        // An interrupt while waiting for a permit is logged and the acquire is retried, so no task
        // runs before a permit is held.
        while (!permitAcquired) {
            try {
                scheduler.permits.acquire();
                permitAcquired = true;
            } catch (InterruptedException ie) {
                scheduler.logger().errorLog.error(ie,
                        String.valueOf(getName()).concat(" was interrupted"));
            }
        }
        try {
            int defaultPriority = Process.getThreadPriority(Process.myTid());
            while (true) {
                Task task = (Task) taskQueue.poll();
                if (task != null) {
                    // A task whose background flag is false runs at THREAD_PRIORITY_BACKGROUND,
                    // and one whose flag is true runs at the priority the thread started with.
                    Process.setThreadPriority(true != task.background
                            ? Process.THREAD_PRIORITY_BACKGROUND : defaultPriority);
                    task.run();
                    continue;
                }
                synchronized (lock) {
                    // The peek under the lock means the thread does not wait if a task was queued
                    // after the poll returned null.
                    if (taskQueue.peek() == null) {
                        scheduler.getClass();
                        try {
                            // A notify, the 30-second timeout or an interrupt all lead to the exit
                            // check below; an interrupt is only logged.
                            lock.wait(30000);
                        } catch (InterruptedException ie) {
                            scheduler
                                    .logger()
                                    .errorLog
                                    .error(
                                            ie,
                                            String.valueOf(getName()).concat(
                                                    " was interrupted"));
                        }
                    }
                }
                // The thread exits only if the queue is empty while the monitor is held; otherwise
                // it loops and polls again.
                synchronized (scheduler.monitor) {
                    if (taskQueue.peek() == null) {
                        exitThread();
                        return;
                    }
                }
            }
        } finally {
            // Covers exits by an exception thrown from task.run; after the idle exit above, the
            // exited flag makes this call a no-op.
            exitThread();
        }
    }
}
