package unnamed;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

// Starts the analytics session when the app starts.
public final class AnalyticsStarter {

    public static void start(Context context) {
        FirebaseAnalytics.getInstance(context.getApplicationContext());
    }
}
