// Stand-in for Play services' measurement service (not served): only its type is named by the app's measurement
// code; no measurement runs.
package com.google.android.gms.measurement.internal;

public class AppMeasurementDynamiteService {
}
