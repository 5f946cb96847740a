// The work behind a task future: runs on one thread, which a cancellation with interruption interrupts.
package unnamed;

public abstract class InterruptibleTask implements Runnable {
    public volatile Thread runner;

    public abstract void runTask();

    @Override
    public final void run() {
        runner = Thread.currentThread();
        try {
            runTask();
        } finally {
            runner = null;
        }
    }

    public final void interruptTask() {
        Thread thread = runner;
        if (thread != null) {
            thread.interrupt();
        }
    }
}
