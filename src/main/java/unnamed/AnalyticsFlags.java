/*
 * Declares one boolean flag, read through FlagFactory, whose default is false.
 */
package unnamed;

public final class AnalyticsFlags {
    public static final BooleanFlag fixServiceRequestOrderingFlag = FlagFactory.instance.booleanFlag("measurement.set_default_event_parameters.fix_service_request_ordering", false);
}
