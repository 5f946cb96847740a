// A timed I/O wait's limits: timeout in nanoseconds (0 = none) and an optional deadline on the System.nanoTime clock.
package unnamed;

public class TimeoutSettings {
	public long timeout;
	public boolean hasDeadline;
	public long deadline;

	public final long deadlineTime() {
		if (!hasDeadline) throw new IllegalStateException("No deadline");
		return deadline;
	}
}
