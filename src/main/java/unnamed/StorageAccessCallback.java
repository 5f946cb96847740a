package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import net.telrario.officereader.ui.StorageAccessDialog;
import net.telrario.officereader.ui.activities.BaseActivity;

// The all-files-access step of the storage permission flow: opens the system setting for this app
// and, back from it, goes on once access was granted.
public final class StorageAccessCallback implements StorageAccessDialog.OpenSettings, ActivityResultCallback<ActivityResult> {
    public final BaseActivity activity;

    public StorageAccessCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean open() {
        if (Build.VERSION.SDK_INT < 30 || activity.storageAccessLauncher == null) return false;
        try {
            activity.storageAccessLauncher.launch(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            try {
                activity.storageAccessLauncher.launch(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
            } catch (ActivityNotFoundException again) {
                return false;
            }
        }
        return true;
    }

    /** onResume then closes the access dialog that is still up. */
    @Override
    public void onActivityResult(ActivityResult result) {
        if (Build.VERSION.SDK_INT < 30 || !Environment.isExternalStorageManager()) return;
        if (activity.isFinishing() || activity.isDestroyed()) return;
        activity.finishPermissionRequest();
    }
}
