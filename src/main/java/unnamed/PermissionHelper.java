/*
 * Passes the permission check straight to ContextCompat and returns its code unchanged.
 */
package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Permission checks; 0 is granted. */
public final class PermissionHelper {
    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
