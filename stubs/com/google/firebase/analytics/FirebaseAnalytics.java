// Stand-in for Firebase Analytics (not served): no analytics server, so events are written to the log only.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import unnamed.ScionSession;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** The session that the app's LogEventTask runs on. */
    public final ScionSession a = new ScionSession();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "event " + name + " " + params);
    }
}
