/*
 * Decides when an analytics session starts and records it. handleSessionCheck and onAppForeground
 * mark a pending start in the stored sessionFlag when the preference store reports expiry.
 * handleSessionCheck then starts a session whenever the flag is set, while onAppForeground does so
 * only when the process is in the foreground. startSession clears the flag, stores a session id
 * derived from the event time and logs the session events.
 */
package unnamed;

import android.app.ActivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

public final class SessionStartTracker extends BaseTracker {
    public SessionStartTracker(AnalyticsRuntime analyticsRuntime) {
        super(analyticsRuntime);
    }

    public final void handleSessionCheck(long eventTime, long elapsedTime) {
        ensureReady();
        AnalyticsRuntime analyticsRuntime = (AnalyticsRuntime) this.runtime;
        SessionDispatcher sessionDispatcher = analyticsRuntime.dispatcher;
        AnalyticsRuntime.checkComponent(sessionDispatcher);
        sessionDispatcher.sync();
        PreferenceStore preferenceStore = analyticsRuntime.preferences;
        AnalyticsRuntime.checkPreferences(preferenceStore);
        if (preferenceStore.isExpired(eventTime)) {
            AnalyticsRuntime.checkPreferences(preferenceStore);
            // The flag records a pending start and stays set until startSession clears it, so a
            // start missed earlier still happens on this check.
            preferenceStore.sessionFlag.set(true);
            analyticsRuntime.session().reset();
        }
        AnalyticsRuntime.checkPreferences(preferenceStore);
        // The event time is stored on every call, whether or not a session starts.
        preferenceStore.lastEventTime.set(eventTime);
        PreferenceItem preferenceItem = preferenceStore.sessionFlag;
        // The flag is read from stored preferences only on first access, with persistent as the
        // default, and is then cached in value.
        if (!preferenceItem.loaded) {
            preferenceItem.loaded = true;
            preferenceItem.value = ((PreferenceStore) preferenceItem.source).getPreferences().getBoolean(preferenceItem.prefKey, preferenceItem.persistent);
        }
        if (preferenceItem.value) {
            startSession(eventTime, elapsedTime);
        }
    }

    public final void onAppForeground() {
        ensureReady();
        AnalyticsRuntime analyticsRuntime = (AnalyticsRuntime) this.runtime;
        PreferenceStore preferenceStore = analyticsRuntime.preferences;
        AnalyticsRuntime.checkPreferences(preferenceStore);
        analyticsRuntime.clock.getClass();
        if (preferenceStore.isExpired(System.currentTimeMillis())) {
            preferenceStore = analyticsRuntime.preferences;
            AnalyticsRuntime.checkPreferences(preferenceStore);
            preferenceStore.sessionFlag.set(true);
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(runningAppProcessInfo);
            // Importance 100 is the platform's foreground level; in the background only the flag
            // is set, leaving the start to a later check.
            if (runningAppProcessInfo.importance == 100) {
                AppLogger2 appLogger2 = analyticsRuntime.logger;
                AnalyticsRuntime.checkLogger(appLogger2);
                appLogger2.info.log("Detected application was in foreground");
                startSession(System.currentTimeMillis(), SystemClock.elapsedRealtime());
            }
        }
    }

    public final void startSession(long eventTime, long elapsedTime) {
        AnalyticsRuntime analyticsRuntime;

        ensureReady();
        analyticsRuntime = (AnalyticsRuntime) this.runtime;
        // With analytics disabled nothing is written and the flag stays set, so a later check can
        // retry.
        if (!analyticsRuntime.isEnabled()) {
            return;
        }
        PreferenceStore preferenceStore = analyticsRuntime.preferences;
        AnalyticsRuntime.checkPreferences(preferenceStore);
        preferenceStore.lastEventTime.set(eventTime);
        Clock clock = analyticsRuntime.clock;
        clock.getClass();
        // The logged value is elapsed realtime, not the supplied event time.
        long loginTime = SystemClock.elapsedRealtime();
        AppLogger2 appLogger = analyticsRuntime.logger;
        AnalyticsRuntime.checkLogger(appLogger);
        appLogger.info.logValue(loginTime, "Session started, time");
        // The session id is the event time in whole seconds: 12,345,678 ms gives 12345.
        long startTime = eventTime / 1000;
        Long sessionStart = startTime;
        AnalyticsLogger analyticsLogger = analyticsRuntime.eventLogger;
        AnalyticsRuntime.checkComponent(analyticsLogger);
        analyticsLogger.setProperty(eventTime, sessionStart, "auto", "_sid");
        AnalyticsRuntime.checkPreferences(preferenceStore);
        preferenceStore.sessionId.set(startTime);
        // Clearing the flag stops the next handleSessionCheck from starting a second session.
        preferenceStore.sessionFlag.set(false);
        Bundle sessionBundle = new Bundle();
        sessionBundle.putLong("_sid", startTime);
        AnalyticsRuntime.checkComponent(analyticsLogger);
        analyticsLogger.logEvent(eventTime, elapsedTime, sessionBundle, "auto", "_s");
        String firstFront = preferenceStore.referrer.get();
        // The _ssr event is logged only when the stored referrer value is non-empty.
        if (!TextUtils.isEmpty(firstFront)) {
            Bundle firstBundle = new Bundle();
            firstBundle.putString("_ffr", firstFront);
            AnalyticsRuntime.checkComponent(analyticsLogger);
            analyticsLogger.logEvent(eventTime, elapsedTime, firstBundle, "auto", "_ssr");
        }
    }

}
