// Stand-in for Play services' location request (the served artifact keeps this constructor internal): the values
// of one location request as the app's location code builds it. No location service runs behind it.
package com.google.android.gms.location;

import android.os.WorkSource;

/**
 * The values sit in public final fields with no getters; Play services' LocationRequest keeps them
 * private behind getters such as getPriority() and getIntervalMillis().
 */
public final class LocationRequest {
    public final int priority;
    public final long intervalMillis, minUpdateIntervalMillis, maxUpdateDelayMillis, expirationTime, durationMillis;
    public final int maxUpdates;
    public final float minUpdateDistanceMeters;
    public final boolean waitForAccurateLocation;
    public final long maxUpdateAgeMillis;
    public final int granularity, throttleBehavior;
    public final boolean bypass;
    public final WorkSource workSource;
    public final Object impersonation;

    public LocationRequest(int priority, long intervalMillis, long minUpdateIntervalMillis, long maxUpdateDelayMillis,
                           long expirationTime, long durationMillis, int maxUpdates, float minUpdateDistanceMeters,
                           boolean waitForAccurateLocation, long maxUpdateAgeMillis, int granularity, int throttleBehavior,
                           boolean bypass, WorkSource workSource, Object impersonation) {
        this.priority = priority;
        this.intervalMillis = intervalMillis;
        this.minUpdateIntervalMillis = minUpdateIntervalMillis;
        this.maxUpdateDelayMillis = maxUpdateDelayMillis;
        this.expirationTime = expirationTime;
        this.durationMillis = durationMillis;
        this.maxUpdates = maxUpdates;
        this.minUpdateDistanceMeters = minUpdateDistanceMeters;
        this.waitForAccurateLocation = waitForAccurateLocation;
        this.maxUpdateAgeMillis = maxUpdateAgeMillis;
        this.granularity = granularity;
        this.throttleBehavior = throttleBehavior;
        this.bypass = bypass;
        this.workSource = workSource;
        this.impersonation = impersonation;
    }
}
