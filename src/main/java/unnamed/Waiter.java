package unnamed;

public final class Waiter {
    /**
     * Shared instance that never records a thread.
     */
    public static final Waiter sentinel = new Waiter(0);
    public volatile Thread thread;
    public volatile Waiter next;

    public Waiter() {
        Thread currentThread = Thread.currentThread();
        this.thread = currentThread;
    }

    // Creates a waiter that records no thread.
    public Waiter(int unused) {}
}
