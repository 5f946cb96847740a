/* Ends a web page → PDF print: releases the print session, then reports the file, the failure or the cancel while the activity lives. */
package unnamed;

import android.app.Activity;

import net.telrario.officereader.R;

public final class PrintResultCallback {
    public final Runnable release;
    public final FailureCallback callback;
    public final Activity activity;

    public PrintResultCallback(Runnable release, FailureCallback callback, Activity activity) {
        this.release = release;
        this.callback = callback;
        this.activity = activity;
    }

    public final boolean alive() {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public final void onSuccess(String path) {
        release.run();
        if (alive()) callback.success(path);
    }

    public final void onFailure(CharSequence error) {
        release.run();
        if (alive()) callback.failure(error == null || error.length() == 0
                ? activity.getString(R.string.err_print_file) : error.toString());
    }

    public final void onCancelled() {
        release.run();
        if (alive()) callback.cancelled();
    }
}
