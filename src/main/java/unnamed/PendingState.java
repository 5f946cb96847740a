/*
 * Holds a started flag and a pending counter as atomics shared across threads, plus a shared EMPTY
 * marker.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class PendingState {
    public static final PendingStateMarker EMPTY = new PendingStateMarker((byte) 0);

    public final AtomicBoolean started = new AtomicBoolean();
    public final AtomicInteger pendingCount = new AtomicInteger();
}
