/*
 * Creates threads in one of two styles chosen by kind. nameOrCounter holds whatever that style
 * needs.
 */
package unnamed;

import java.io.Serializable;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class NamedThreadFactory implements ThreadFactory {
    public final byte kind;
    /**
     * This must be an AtomicLong for kind 0 and a String otherwise, or newThread fails with a
     * ClassCastException.
     */
    public final Serializable nameOrCounter;
    public NamedThreadFactory(byte kind, Serializable nameOrCounter) {
        this.kind = kind;
        this.nameOrCounter = nameOrCounter;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        byte kind = this.kind;
        Serializable nameOrCounter = this.nameOrCounter;
        switch (kind) {
            case 0:
                ThreadFactory threadFactory = Executors.defaultThreadFactory();
                Runnable taskRunnable = runnable;
                Thread thread = threadFactory.newThread(taskRunnable);
                // The shared counter gives each thread a distinct numeric suffix: 0 for the first,
                // then 1, and so on.
                thread.setName("awaitEvenIfOnMainThread task continuation executor" + ((AtomicLong) nameOrCounter).getAndIncrement());
                return thread;
            default:
                Thread thread2 = new Thread(runnable, (String) nameOrCounter);
                // Every thread of this style gets the same fixed name. As a daemon, it does not
                // keep the JVM alive.
                thread2.setDaemon(true);
                return thread2;
        }
    }

}
