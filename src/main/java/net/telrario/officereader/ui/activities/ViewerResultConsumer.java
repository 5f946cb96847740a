/*
 * Takes one of three asynchronous results, chosen by the mode byte. Mode 0 gets a resolved file
 * path for a viewer and continues loading or fails. Mode 1 gets the app a user picked for an EML
 * attachment and launches it, or falls back to opening the file in this app. Any other mode
 * handles a DOCX probe that could not read the zip directory, showing the unreadable document
 * notice.
 */
package net.telrario.officereader.ui.activities;

import android.content.Intent;
import android.util.Pair;

import java.util.function.Consumer;

import net.telrario.office.util.DocumentZipDirectoryReadException;
import net.telrario.officereader.R;
import net.telrario.officereader.executors.OpenInAppExecutor;

import unnamed.ToastUtils;
import unnamed.FileTypeChecks;

public final class ViewerResultConsumer implements Consumer {

    public final byte mode;
    public final Object target;
    public final Object extra;

    public ViewerResultConsumer(Object target, Object extra, byte _mode) {
        mode = _mode;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void accept(Object source) {
        final int ON_FILE_PATH_FOUND = 0;
        final int ON_EXTERNAL_APP_RESULT = 1;
        switch (mode) {
            case ON_FILE_PATH_FOUND -> {
                BaseViewerActivity activity = (BaseViewerActivity) target;
                Runnable onComplete = (Runnable) extra;
                Pair<String, String> result = (Pair<String, String>) source;
                // Cleared before the finishing check, so the task reference is dropped even when
                // the activity is closing.
                activity.contentImportTask = null;
                if (activity.isFinishing() || activity.isDestroyed()) return;
                // A null pair or an empty second value counts as a load failure. The first value
                // is not used here.
                if (result == null || FileTypeChecks.isEmpty(result.second)) {
                    ToastUtils.showError(activity, R.string.err_msg_load_file);
                    activity.finish();
                } else {
                    activity.filePath = result.second;
                    // Any exception thrown by the continuation takes the same error and finish
                    // path, so a failed load never leaves an empty viewer open.
                    try {
                        onComplete.run();
                    } catch (Exception e) {
                        ToastUtils.showError(activity, R.string.err_msg_load_file);
                        activity.finish();
                    }
                }
            }
            case ON_EXTERNAL_APP_RESULT -> {
                EmailSheetCallback listener = (EmailSheetCallback) target;
                String filePath = (String) extra;
                Intent selectedIntent = (Intent) source;
                ViewEmailEmlActivity activity = listener.activity;
                if (selectedIntent != null) {
                    // The same path goes into both extras, and the picked intent is started from
                    // the EML activity.
                    selectedIntent.putExtra("filePath", filePath);
                    selectedIntent.putExtra("dbFilePath", filePath);
                    activity.startActivity(selectedIntent);
                } else {
                    // With no app picked, the file is handed to OpenInAppExecutor.
                    new OpenInAppExecutor(activity.mContext, filePath).execute();
                }
            }
            default -> {
                ViewOfficeActivity activity = (ViewOfficeActivity) target;
                String filePath = (String) extra;
                DocumentZipDirectoryReadException suppliedException = (DocumentZipDirectoryReadException) source;
                // The probe reference is always cleared. The notice is shown only if the activity
                // is alive and still on the file that was probed.
                activity.fileTypeProbe = null;
                if (activity.isFinishing() || activity.isDestroyed() || !filePath.equals(activity.filePath)) return;
                activity.showUnreadableDocxDirectory(activity);
            }
        }
    }

}
