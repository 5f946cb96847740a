package unnamed;

import android.util.Log;

/**
 * Hears that a job failed, by message (printing) or by exception (opening a cloud file); each
 * listener handles the form its job reports, and the other is only logged.
 */
public interface FailureCallback {
    default void failure(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    default void onFailure(Exception exception) {
        ErrorLogger.log(exception);
    }

    default void cancelled() {}

    default void success(String filePath) {}
}
