/*
 * Reference cleaner that registers its own queue with the base class on start and, when drained,
 * polls and discards queued references until the queue is empty.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;

public final class ReferenceQueueCleaner extends ReferenceCleanerBase {
    public final ReferenceQueue referenceQueue = new ReferenceQueue();

    public ReferenceQueueCleaner(ReferenceOwner owner, int capacity) {
        super(owner, capacity);
    }

    @Override
    public final void drain() {
        do {
        } while (this.referenceQueue.poll() != null);
    }

    @Override
    public final ReferenceCleanerBase self() {
        return this;
    }

    @Override
    public final void start() {
        register(this.referenceQueue);
    }
}
