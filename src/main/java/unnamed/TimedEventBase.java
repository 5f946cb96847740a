// An event from start to end, with a label and the source it came from.
package unnamed;

public abstract class TimedEventBase {
    public final long start;
    public final long end;
    public final String label;
    public final EventSource source;

    public TimedEventBase(long start, long end, String label, EventSource source) {
        this.start = start;
        this.end = end;
        this.label = label;
        this.source = source;
    }
}
