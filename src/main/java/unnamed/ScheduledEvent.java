package unnamed;

/** An event with the time (in the scheduler's clock) at which it becomes due. */
public final class ScheduledEvent {
    public final long dueTime;
    public final Object event;

    public ScheduledEvent(long dueTime, Object event) {
        this.dueTime = dueTime;
        this.event = event;
    }
}
