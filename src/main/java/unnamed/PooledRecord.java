/*
 * Tracks a pending timeout per record. markPending schedules the record through TimeoutScheduler
 * and sets state 1. takeState resets state to 0, removes a still-scheduled record from
 * recyclePool's heap, and reports true only when the state was 2. Both run under the shared
 * poolLock, and a scheduling markPending must be balanced by takeState before the next one.
 */
package unnamed;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PooledRecord extends TimeoutSettings {
	public static final TaggedWrapper recyclePool = new TaggedWrapper((byte) 8);
	static {
		recyclePool.target = new PooledRecord[8];
	}
	public static final ReentrantLock poolLock = new ReentrantLock();
	public static final Condition poolNotEmpty = poolLock.newCondition();
	public static final char waitMillis = 60_000;
	public static final long timeoutNanos = TimeUnit.MILLISECONDS.toNanos(waitMillis);
	public static PooledRecord pool;

	public byte state;
	public int poolIndex;
	public long timestamp;

	{
		poolIndex = -1;
	}

	public void onReset() {}

	public final void markPending() {
		long timeout = this.timeout;
		boolean deadlineSet = this.hasDeadline;
		// Without a timeout or deadline the state stays 0, so a later takeState returns false.
		if (timeout == 0 && !deadlineSet)
			// neither a timeout nor a deadline is set
			return;

		poolLock.lock();
		try {
			if (state != 0)
				throw new IllegalStateException("Unbalanced enter/exit");

			state = 1;
			TimeoutScheduler.scheduleTimeout(this);
		} finally {
			poolLock.unlock();
		}
	}

	public final boolean takeState() {
		poolLock.lock();
		try {
			byte old = state;
			state = 0;
			switch (old) {
				case 0, 2 -> {}
				case 1 -> recyclePool.removeFromHeap(this);
			}

			return old == 2;
		} finally {
			poolLock.unlock();
		}
	}
}
