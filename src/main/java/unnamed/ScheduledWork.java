/*
 * Mutable holder for one scheduled job: index and timeout are fixed at construction, the pending
 * list starts empty, and the done flag, future and result handler are filled in later by callers.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.Future;

public final class ScheduledWork {

	public final ArrayList pending = new ArrayList();

	public final int index;
	public final long timeoutMillis;

	public boolean done;
	public Future future;
	public UiResultTask handler;

	public ScheduledWork (int index, long timeoutMillis) {
		this.index = index;
		this.timeoutMillis = timeoutMillis;
	}
}
