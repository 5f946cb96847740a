package unnamed;

/** At start-up, reschedules uploads for every transport context that still has stored events. */
public final class UploadInitializer {
    public final EventStore eventStore;
    public final UploadScheduler scheduler;

    public UploadInitializer(EventStore eventStore, UploadScheduler scheduler) {
        this.eventStore = eventStore;
        this.scheduler = scheduler;
    }
}
