// Whether the device is online, under the names the cloud viewer actions use (the check is NetworkUtil's).
package unnamed;

import android.content.Context;

import net.telrario.common.utils.NetworkUtil;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isOnline(Context context) {
        return NetworkUtil.isConnected(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isConnected(context);
    }
}
