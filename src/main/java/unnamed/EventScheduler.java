package unnamed;

/** Puts events on a queue to be sent later, timed by its clock. */
public final class EventScheduler {
    public final EventQueue queue;
    public final TimeSource clock;

    public EventScheduler(EventQueue queue, TimeSource clock) {
        this.queue = queue;
        this.clock = clock;
    }
}
