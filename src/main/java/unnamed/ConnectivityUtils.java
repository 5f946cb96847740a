package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

// Tells whether the device has a working internet connection.
public final class ConnectivityUtils {

    /** The capabilities of the active network, or null when there is none. */
    public static NetworkCapabilities getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null || manager.getActiveNetwork() == null) return null;
        return manager.getNetworkCapabilities(manager.getActiveNetwork());
    }

    public static boolean isConnected(NetworkCapabilities capabilities) {
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
