/*
 * Runnable that applies an enabled flag to one of two targets, chosen by the constructor that set
 * mode. Mode 0 updates a ToggleHost's state and tells its listener only when the flag changes.
 * Mode 1 stores the flag as a measurement service's default data collection, logs when it was
 * already set or when the effective state disagrees, then asks the client to apply the result.
 */
package unnamed;

import java.util.Objects;

public final class ToggleStateRunnable implements Runnable {
    public final byte mode;
    public final boolean enabled;
    public final Object target;

    public ToggleStateRunnable(DataCollectionClient client, boolean enabled) {
        this.mode = (byte) 1;
        this.enabled = enabled;
        // A null client fails here rather than later inside run.
        Objects.requireNonNull(client);
        this.target = client;
    }

    @Override // java.lang.Runnable
    public final void run() {
        byte mode = this.mode;
        boolean enabled = this.enabled;
        Object target = this.target;
        switch (mode) {
            case 0:
                ToggleHost host = (ToggleHost) target;
                ThreadChecks.check();
                ToggleState state = (ToggleState) host.state;
                boolean wasEnabled = state.enabled;
                state.enabled = enabled;
                // The listener fires only on a real change, so repeated calls with the same flag
                // stay silent.
                if (wasEnabled != enabled) {
                    ((ToggleListener) state.listener).onToggle(enabled);
                    return;
                }
                return;
            default:
                DataCollectionClient client = (DataCollectionClient) target;
                MeasurementState measurementState = (MeasurementState) client.service;
                boolean wasCollecting = measurementState.isDataCollectionEnabled();
                Boolean previousDefault = measurementState.defaultDataCollection;
                boolean matches = false;
                // A null default counts as false; e.g. with a null default, setting false logs
                // "already set" and setting true does not.
                boolean previousEnabled = previousDefault != null && measurementState.defaultDataCollection.booleanValue();
                measurementState.defaultDataCollection = Boolean.valueOf(enabled);
                if (previousEnabled == enabled) {
                    EventLog eventLog = measurementState.log;
                    MeasurementState.checkInitialized(eventLog);
                    eventLog.stateLog.logValue(Boolean.valueOf(enabled), "Default data collection state already set to");
                }
                // matches is true only when the effective state changed and now equals the new
                // default; any other outcome, including no change at all, is logged as a mismatch.
                if (measurementState.isDataCollectionEnabled() != wasCollecting && measurementState.isDataCollectionEnabled() == (measurementState.defaultDataCollection != null && measurementState.defaultDataCollection.booleanValue())) {
                    matches = true;
                }
                if (!matches) {
                    EventLog eventLog2 = measurementState.log;
                    MeasurementState.checkInitialized(eventLog2);
                    eventLog2.mismatchLog.logValues(Boolean.valueOf(enabled), "Default data collection is different than actual status", Boolean.valueOf(wasCollecting));
                }
                // Runs whether or not anything was logged.
                client.applyDataCollectionState();
                return;
        }
    }

    /**
     * A null host is accepted here; run then throws NullPointerException when it reads host.state.
     */
    public ToggleStateRunnable(ToggleHost host, boolean enabled) {
        this.mode = (byte) 0;
        this.target = host;
        this.enabled = enabled;
    }
}
