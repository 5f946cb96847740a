/*
 * Forwards each analytics event callback to an EventSink and keeps a RemoteException from the sink
 * from reaching the caller. Instead, the exception goes to the service runtime's warning log, or
 * is dropped when the service has no runtime.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

public final class AppMeasurementEventListener implements EventListener {
    public final AppMeasurementDynamiteService service;
    public final EventSink listener;

    public AppMeasurementEventListener(AppMeasurementDynamiteService service, EventSink listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void onEvent(String eventName, String stage, Bundle extras, long timestampMillis) {
        try {
            this.listener.handleEvent(eventName, stage, extras, timestampMillis);
        } catch (RemoteException exception) {
            AnalyticsRuntime runtime = service.a;
            if (runtime != null) {
                AppLogger2 analytics = runtime.logger;
                // The logger is checked for initialization before its warning log is read.
                AnalyticsRuntime.checkInitialized(analytics);
                DatabaseLogger diagnostics = analytics.warnLog;
                diagnostics.logWithArg(exception, "Event listener threw exception");
            }
        }
    }
}
