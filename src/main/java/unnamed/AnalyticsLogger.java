// The analytics service that logs an event: prepare readies it, dispatch sends it with its time.
package unnamed;

public interface AnalyticsLogger {
    void prepare(EventRecord event);

    void dispatch(EventRecord event, long time, boolean flag);
}
