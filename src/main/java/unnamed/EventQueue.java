package unnamed;

import java.util.PriorityQueue;

/** Events waiting to be sent, earliest due first. */
public final class EventQueue {
    public final PriorityQueue<ScheduledEvent> events =
            new PriorityQueue<>((a, b) -> Long.compare(a.dueTime, b.dueTime));

    public synchronized void enqueue(ScheduledEvent event) {
        events.add(event);
    }
}
