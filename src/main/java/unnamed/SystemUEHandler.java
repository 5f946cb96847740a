/* Records non-fatal errors the app chooses to report (no crash service is linked: they go to the log). */
package unnamed;

import android.util.Log;

public final class SystemUEHandler {
    public static final String TAG = "NonFatal";
    public static final SystemUEHandler INSTANCE = new SystemUEHandler();

    private SystemUEHandler() {
    }

    public static SystemUEHandler getInstance() {
        return INSTANCE;
    }

    public void report(Throwable error) {
        if (error != null) Log.w(TAG, "Non-fatal error", error);
    }
}
