// Opens a file picked from the main screen once its content has been imported to a local path.
package net.telrario.officereader.ui.activities;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import java.util.function.Consumer;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.OpenFileExecutor;

import unnamed.ToastHelper;

public final class ImportedFileConsumer implements Consumer<Pair<String, String>> {
    private final ActivityResultOpenFileCallback callback;

    public ImportedFileConsumer(ActivityResultOpenFileCallback callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Pair<String, String> paths) {
        callback.importTask = null;
        Activity activity = callback.activity;
        if (activity.isFinishing() || activity.isDestroyed()) return;
        // first is the database path and second the local file path.
        if (paths == null || TextUtils.isEmpty(paths.second)) {
            ToastHelper.showError(activity, R.string.err_msg_open_failed);
            return;
        }
        OpenFileExecutor.newInstance(activity, paths.second).execute();
    }
}
