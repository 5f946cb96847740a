// Facts about the running platform: whether it is Android and its API level (for the crypto code), and one named
// platform value (a library name and its version) as the components report them.
package unnamed;

import android.os.Build;

import java.util.Objects;
import java.util.logging.Logger;

public final class PlatformInfo {
    public static final Logger logger = Logger.getLogger(PlatformInfo.class.getName());
    // The Android API level, or -1 off Android.
    public static final int API_LEVEL = isAndroid() ? Build.VERSION.SDK_INT : -1;

    public final String name;
    public final String value;

    public PlatformInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static boolean isAndroid() {
        return Objects.equals(System.getProperty("java.vendor"), "The Android Project");
    }
}
