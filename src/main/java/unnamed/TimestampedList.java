/*
 * Pairs a long timestamp with a raw List of items; both fields are final and set only in the
 * constructor.
 */
package unnamed;

import java.util.List;

public final class TimestampedList {
	public final long timestamp; 
	public final List items;

	public TimestampedList(long timestamp, List items) {
		this.timestamp = timestamp;
		this.items = items;
	}
		
}
