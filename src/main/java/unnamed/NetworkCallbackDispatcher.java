// Default-network callback of the ad SDK's network watcher (kind 4): keeps its connected flag current.
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;

import dramerex.ae2;

public final class NetworkCallbackDispatcher extends ConnectivityManager.NetworkCallback {
    public final byte kind;
    public final ae2 monitor;

    public NetworkCallbackDispatcher(byte kind, ae2 monitor) {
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
