// The crash reporter's log (tag FirebaseCrashlytics).
package unnamed;

import android.util.Log;

public final class CrashlyticsLogger {
    public static final CrashlyticsLogger INSTANCE = new CrashlyticsLogger();

    /**
     * Both methods log under the same FirebaseCrashlytics tag, so filtering by that tag shows both
     * debug and warning lines.
     */
    public void debug(String message) {
        Log.d("FirebaseCrashlytics", message);
    }

    public void warn(String message, Throwable error) {
        Log.w("FirebaseCrashlytics", message, error);
    }
}
