/*
 * Logs an sdk_init event with the stored timestamp on a MeasurementService's Measurement. Kind 1,
 * from the two-argument constructor, logs it unconditionally. Kind 0 checks configuration flags
 * first and may also log legacy_initialize.
 */
package unnamed;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

public final class SdkInitTask implements Runnable {
    public final byte kind;
    public final MeasurementService measurementService;
    public final long timestamp;

    public SdkInitTask(MeasurementService measurementService, long timestamp) {
        this.kind = (byte) 1;
        this.measurementService = measurementService;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        long timestamp = this.timestamp;
        MeasurementService measurementService = this.measurementService;
        switch (kind) {
            case 0:
                Config config = measurementService.config;
                Measurement measurement = measurementService.measurement;
                // Each flag check is independent, so either event, both or neither may be logged.
                // sdk_init needs both SDK_INIT_EVENT and SDK_INIT_ENABLED, and ensureInitialized
                // runs before each log.
                if (config.isEnabled(null, Flags.LEGACY_INIT_EVENT)) {
                    MeasurementService.ensureInitialized(measurement);
                    measurement.logEvent("legacy_initialize");
                }
                if (config.isEnabled(null, Flags.SDK_INIT_EVENT) && config.isEnabled(null, Flags.SDK_INIT_ENABLED)) {
                    MeasurementService.ensureInitialized(measurement);
                    measurement.logTimedEvent(timestamp, "sdk_init");
                    return;
                }
                return;
            default:
                Measurement defaultMeasurement = measurementService.measurement;
                MeasurementService.ensureInitialized(defaultMeasurement);
                defaultMeasurement.logTimedEvent(timestamp, "sdk_init");
                return;
        }
    }

    /**
     * The AppMeasurementDynamiteService argument is not kept; only the service and timestamp are
     * stored, with kind 0.
     */
    public SdkInitTask(AppMeasurementDynamiteService appMeasurementDynamiteService, MeasurementService measurementService, long timestamp) {
        this.kind = (byte) 0;
        this.measurementService = measurementService;
        this.timestamp = timestamp;
    }
}
