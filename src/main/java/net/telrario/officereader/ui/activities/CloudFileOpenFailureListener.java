/*
 * Handles a failed cloud-file open by showing an open-failed error toast and closing the hosting
 * activity, unless that activity is no longer usable.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;

import unnamed.CloudFileTarget;
import unnamed.FailureListener;
import unnamed.ListenerWrapper;
import unnamed.ToastHelper;

public final class CloudFileOpenFailureListener implements FailureListener {
    public final ListenerWrapper holder;

    public CloudFileOpenFailureListener(ListenerWrapper holder) {
        this.holder = holder;
    }

    @Override
    public void onFailure(Exception e) {
        // The cast requires the wrapper's target to be a CloudFileTarget; any other type throws
        // ClassCastException here.
        CloudFileTarget target = (CloudFileTarget) holder.target;
        // An unusable activity gets neither the toast nor finish().
        if (!target.activity.isUsable()) {
            return;
        }
        ToastHelper.showErrorToast(target.activity.mContext, R.string.err_msg_open_failed);
        target.activity.finish();
    }
}
