// An analytics event as the AnalyticsLogger receives it; DeferredEventDispatch only hands it on.
package unnamed;

public class EventRecord {
}
