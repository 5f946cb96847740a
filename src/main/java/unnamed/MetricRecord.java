/* One flushed metric: module, category, event count and byte total. */
package unnamed;

public final class MetricRecord {
    public final String module;
    public final String category;
    public final int events;
    public final long bytes;

    public MetricRecord(String module, String category, int events, long bytes) {
        this.module = module;
        this.category = category;
        this.events = events;
        this.bytes = bytes;
    }
}
