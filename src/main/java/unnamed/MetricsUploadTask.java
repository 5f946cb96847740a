package unnamed;

/** After the client metrics are uploaded: clears the dropped-event counts and records the upload time in the store. */
public final class MetricsUploadTask {
    public final EventStore eventStore;

    public MetricsUploadTask(EventStore eventStore) {
        this.eventStore = eventStore;
    }
}
