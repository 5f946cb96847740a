// Facts about the running platform for the crypto code: whether it is Android, and its API level there.
package unnamed;

import android.os.Build;

import java.util.Objects;
import java.util.logging.Logger;

public final class PlatformInfo {
    public static final Logger logger = Logger.getLogger(PlatformInfo.class.getName());
    // The Android API level, or -1 off Android.
    public static final int API_LEVEL = isAndroid() ? Build.VERSION.SDK_INT : -1;

    private PlatformInfo() {
    }

    public static boolean isAndroid() {
        return Objects.equals(System.getProperty("java.vendor"), "The Android Project");
    }
}
