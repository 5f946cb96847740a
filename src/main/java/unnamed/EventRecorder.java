package unnamed;

/** Records an analytics event under its name, with its timestamp and payload. */
public interface EventRecorder {
    void record(String name, long timestamp, Object payload);
}
