/*
 * Handles a failed open of a cloud file by showing the open-failed error toast and closing the
 * cloud files viewer held by the activity holder.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;

import unnamed.CloudActivityHolder;
import unnamed.FailureCallback;
import unnamed.ToastHelper;

public final class CloudFileOpenFailureHandler implements FailureCallback {
    public final CloudActivityHolder activity;

    public CloudFileOpenFailureHandler(CloudActivityHolder activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception exception) {
        ViewCloudFilesActivity viewCloudFilesActivity = activity.viewer;
        ViewCloudFilesActivity activity = viewCloudFilesActivity;
        // Nothing happens, neither toast nor finish, when the viewer's isUsable check returns
        // false.
        if (!activity.isUsable()) return;

        ToastHelper.showError(viewCloudFilesActivity.mContext, R.string.err_msg_open_failed);
        activity.finish();
    }
}
