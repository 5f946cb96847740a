/*
 * Maps a viewer's export buttons to executors for the path captured at construction, after
 * checking that the activity is not closing. Each kind results in a single execute call.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.officereader.executors.CreateShortcutExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;

// A viewer's export buttons: kind 0 adds a home-screen shortcut to the file, 1 shares it, 2 sends
// it to the Drive app.
public final class ExportClickListener implements View.OnClickListener {
    /**
     * This package is handed to the share executor so that the Drive case targets that app; kind 1
     * passes no package.
     */
    public static final String DRIVE_PACKAGE = "com.google.android.apps.docs";

    public final BaseViewerActivity activity;
    public final String filePath;
    public final byte kind;

    public ExportClickListener(BaseViewerActivity activity, String filePath, byte kind) {
        this.activity = activity;
        this.filePath = filePath;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        switch (kind) {
            case 0:
                new CreateShortcutExecutor(activity, filePath).execute();
                break;
            case 1:
                ShareItemExecutor.newInstance(activity, filePath).execute();
                break;
            // Any kind other than 0 or 1, including 2, sends the file to Drive.
            default:
                ShareItemExecutor.newInstance(activity, filePath, DRIVE_PACKAGE).execute();
                break;
        }
    }
}
