// Watches the default network for the ad SDK: context is the one whose connectivity service is asked; connected follows the callbacks.
package dramerex;

import android.content.Context;

public final class NetworkMonitor {
    public final Context context;
    public volatile boolean connected;

    public NetworkMonitor(Context context) {
        this.context = context;
    }
}
