/*
 * Works as a two-mode contract: kind 3 wraps a single permission into the system's
 * multiple-permission request and unwraps the first grant, and every other kind passes the Intent
 * through and returns the raw ActivityResult.
 */
package unnamed;

import androidx.activity.result.ActivityResult;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

/**
 * The app's activity-result contract, chosen by kind: 3 asks for one permission (String in,
 * Boolean out), 4 starts an activity for its result (Intent in, ActivityResult out).
 */
public class ActivityResultContractHolder extends ActivityResultContract<Object, Object> {
    public final byte kind;

    public ActivityResultContractHolder(byte kind) {
        this.kind = kind;
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        if (kind == 3) {
            // The single permission goes into a one-element array, so the grant read back in
            // parseResult sits at index 0.
            return new Intent(ActivityResultContracts.RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS)
                    .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS,
                            new String[]{(String) input});
        }
        // Any kind other than 3 expects the input to already be an Intent; any other type throws
        // ClassCastException.
        return (Intent) input;
    }

    @Override
    public SynchronousResult<Object> getSynchronousResult(Context context, Object input) {
        // A permission that is already granted skips the launch and returns TRUE; returning null
        // makes the registry start the system request.
        if (kind == 3 && ContextCompat.checkSelfPermission(context, (String) input)
                == PackageManager.PERMISSION_GRANTED) {
            return new SynchronousResult<>(Boolean.TRUE);
        }
        return null;
    }

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        if (kind == 3) {
            int[] results = intent == null ? null
                    : intent.getIntArrayExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS);
            // Gives false when the request was cancelled or the Intent is missing or carries no
            // results; for example, RESULT_CANCELED with a null intent gives false.
            return resultCode == android.app.Activity.RESULT_OK && results != null && results.length > 0
                    && results[0] == PackageManager.PERMISSION_GRANTED;
        }
        // The code and Intent are wrapped without parsing, so the caller checks RESULT_OK itself.
        return new ActivityResult(resultCode, intent);
    }
}
