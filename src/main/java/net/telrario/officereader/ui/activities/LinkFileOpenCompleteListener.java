/*
 * Finishes opening a linked file in the office viewer. On success the fetched path replaces the
 * activity's filePath, the menu is rebuilt and loading starts. On failure an error toast is shown
 * and the activity closes.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;
import net.telrario.officereader.tasks.GetLinkFileNOpenTask;

import unnamed.ToastHelper;

public final class LinkFileOpenCompleteListener implements GetLinkFileNOpenTask.OnCompleteListener {
    public final ViewOfficeActivity activity;

    public LinkFileOpenCompleteListener(ViewOfficeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompleted(boolean success, String filePath) {
        ViewOfficeActivity viewOfficeActivity = this.activity;
        if (success) {
            viewOfficeActivity.filePath = filePath;
            viewOfficeActivity.invalidateOptionsMenu();
            viewOfficeActivity.checkAndLoadFile();
            return;
        }
        ToastHelper.showToast(viewOfficeActivity.mContext, R.string.err_msg_load_file);
        viewOfficeActivity.finish();
    }
}
