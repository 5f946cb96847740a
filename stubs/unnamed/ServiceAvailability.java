// Stand-in for Google Play services' availability check (not served): reads whether the services package is
// installed and new enough. 0 is available, 1 missing, 2 too old, 3 disabled.
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class ServiceAvailability {
    public static final ServiceAvailability instance = new ServiceAvailability();

    public int getStatus(Context context, int minimumVersion) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
        if (info.applicationInfo != null && !info.applicationInfo.enabled) return 3;
        return info.getLongVersionCode() < minimumVersion ? 2 : 0;
    }
}
