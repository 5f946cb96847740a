package unnamed;

/** Schedules the upload of a transport context's stored events (attempt number, whether to force it). */
public interface UploadScheduler {
    void schedule(TransportContext context, int attempt, boolean force);
}
