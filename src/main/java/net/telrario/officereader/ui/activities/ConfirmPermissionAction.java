package net.telrario.officereader.ui.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import unnamed.CompatPermissions;

/*
 * "Confirm" on the storage permission explanation: asks again, or, when the system will no longer
 * show the request (denied for good), opens the app's settings page where it can be granted.
 */
public final class ConfirmPermissionAction implements Runnable {
    public final byte kind;
    public final BaseActivity activity;

    public ConfirmPermissionAction(byte kind, BaseActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        boolean rationale = CompatPermissions.shouldShowRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                || CompatPermissions.shouldShowRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (rationale) {
            activity.askPermission();
            return;
        }
        try {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)));
        } catch (ActivityNotFoundException e) {
            activity.askPermission();
        }
    }
}
