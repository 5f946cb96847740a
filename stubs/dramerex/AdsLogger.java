// Stand-in for the ads SDK's logger (the SDK is not served): log writes the message, with the error if any, to the Android log.
package dramerex;

import android.util.Log;

import unnamed.LogSink;

public final class AdsLogger {
    public static LogSink sink;

    public static void log(String message, Throwable error) {
        Log.d("Ads", message, error);
    }
}
