/* Whether this app holds a permission (0 granted, -1 denied). */
package unnamed;

import android.content.Context;

public final class SelfPermissions {
    private SelfPermissions() {
    }

    public static int check(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }
}
