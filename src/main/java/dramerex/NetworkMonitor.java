// Watches the default network for the ad SDK: a is the context whose connectivity service is asked; connected follows the callbacks.
package dramerex;

import android.content.Context;

public final class NetworkMonitor {
    public final Context a;
    public volatile boolean connected;

    public NetworkMonitor(Context a) {
        this.a = a;
    }
}
