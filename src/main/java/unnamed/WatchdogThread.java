/* Daemon thread started by TimeoutScheduler: waits for the heap head to expire and calls its onReset hook. */
package unnamed;

final class WatchdogThread extends Thread {
    WatchdogThread(String name) {
        super(name);
    }

    @Override
    public void run() {
        while (true) {
            try {
                PooledRecord expired;
                PooledRecord.poolLock.lock();
                try {
                    expired = TimeoutScheduler.awaitTimeout();
                    // The pool record itself means the heap stayed empty: the watchdog ends.
                    if (expired == PooledRecord.pool) {
                        PooledRecord.pool = null;
                        return;
                    }
                } finally {
                    PooledRecord.poolLock.unlock();
                }
                if (expired != null) {
                    expired.onReset();
                }
            } catch (InterruptedException ignored) {
            }
        }
    }
}
