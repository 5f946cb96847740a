package unnamed;

public final class AnalyticsFlags {
    /**
     * Flag under this key, with false passed as its default.
     */
    public static final FlagHandle fixServiceRequestOrderingFlag = FlagProvider.factory.flag("measurement.set_default_event_parameters.fix_service_request_ordering", false);
}
