package unnamed;

import android.util.Log;

// Logs a failure of the code highlighter; the caller falls back to plain text.
public final class HighlightErrors {
    private HighlightErrors() {
    }

    public static void report(String message, Throwable cause) {
        Log.w(ErrorLogger.TAG, message, cause);
    }
}
