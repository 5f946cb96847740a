/*
 * Receives the probed actual path for a file opened in ViewOfficeActivity and decides how to show
 * it. Results for a file other than the activity's current one, or arriving while the activity is
 * finishing or destroyed, are ignored. Otherwise the path pair is recorded and a non-office file
 * may be redirected to another viewer. Every remaining case opens the office document.
 */
package net.telrario.officereader.ui.activities;

import android.content.Intent;

import java.util.function.Consumer;

import net.telrario.officereader.utils.ViewerActivityUtils;

import unnamed.FileExtensions;
import com.ralderen.utils.StringUtil;

public final class OfficeOpenResultConsumer implements Consumer<String> {
    public final boolean redirectEnabled;
    public final String filePath;
    public final ViewOfficeActivity activity;

    public OfficeOpenResultConsumer(ViewOfficeActivity activity, String filePath, boolean redirectEnabled) {
        this.activity = activity;
        this.filePath = filePath;
        this.redirectEnabled = redirectEnabled;
    }

    @Override
    public void accept(String actualPath) {
        // Cleared only when this result belongs to the file currently shown.
        if (filePath.equals(activity.filePath)) {
            activity.fileTypeProbe = null;
        }
        if (activity.isFinishing() || activity.isDestroyed() || !filePath.equals(activity.filePath)) {
            return;
        }

        // Records the requested path together with the path it resolved to.
        activity.overrideSourcePath = filePath;
        activity.overrideFilePath = actualPath;
        // Hand non-office files over to the matching viewer
        if (redirectEnabled && !FileExtensions.isOfficeFile(actualPath)) {
            Intent redirectedIntent = ViewerActivityUtils.getViewerIntent(activity, actualPath);
            // Redirects only when a viewer intent with a component exists and that component is
            // not ViewOfficeActivity itself, so this activity is never relaunched for the same
            // file. Otherwise the office viewer opens it anyway.
            if (redirectedIntent != null && redirectedIntent.getComponent() != null
                    && !ViewOfficeActivity.class.getName().equals(redirectedIntent.getComponent().getClassName())) {
                redirectedIntent.putExtra("filePath", filePath);
                redirectedIntent.putExtra(
                        "dbFilePath",
                        !StringUtil.isEmpty(activity.dbFilePath) ? activity.dbFilePath : filePath
                );
                activity.startActivity(redirectedIntent);
                activity.finish();
                return;
            }
        }

        // Reached when redirect is disabled, the file is an office type, or no other viewer was
        // found.
        activity.openDocument();
    }
}
