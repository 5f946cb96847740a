package unnamed;

/** What a crash-report event belongs to: the id of its session. */
public final class EventMetadata {
    public final String id;

    public EventMetadata(String id) {
        this.id = id;
    }
}
