// Default-network callback of the ad SDK's network watcher (kind 4): keeps its connected flag current.
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;

import dramerex.NetworkMonitor;

public final class NetworkCallbackDispatcher extends ConnectivityManager.NetworkCallback {
    public final byte kind;
    public final NetworkMonitor monitor;

    public NetworkCallbackDispatcher(byte kind, NetworkMonitor monitor) {
        this.kind = kind;
        this.monitor = monitor;
    }

    @Override
    public void onAvailable(Network network) {
        monitor.connected = true;
    }

    @Override
    public void onLost(Network network) {
        monitor.connected = false;
    }
}
