/*
 * Record of a callback waiting on a start-to-end integer range; handle, cancelled and done stay
 * mutable for later updates.
 */
package unnamed;

import java.util.function.Consumer;

public final class PendingCallback
{
		public final int start;
		public final int end;
		public final Consumer callback;
		public Runnable handle;
		public boolean cancelled;
		public boolean done;

		public PendingCallback(int start, int end, Consumer callback)
		{
			this.start = start;
			this.end = end;
			this.callback = callback;
		}
	}
