// Whether the device is online, under the names the PDF and office viewers use (the check is NetworkUtil's).
package unnamed;

import android.content.Context;

import net.telrario.common.utils.NetworkUtil;

public final class NetworkStateUtils {
    private NetworkStateUtils() {
    }

    public static boolean isConnected(Context context) {
        return NetworkUtil.isConnected(context);
    }

    public static boolean isOnline(Context context) {
        return NetworkUtil.isConnected(context);
    }
}
