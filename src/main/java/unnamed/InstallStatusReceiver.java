/* Receives install-status broadcasts and hands each one to the registry's listeners. */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class InstallStatusReceiver extends BroadcastReceiver {
    public final byte kind;
    /**
     * Its listeners list is read afresh on every broadcast.
     */
    public final InstallStatusRegistry registry;

    public InstallStatusReceiver(byte kind, InstallStatusRegistry registry) {
        this.kind = kind;
        this.registry = registry;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Looping over a copy lets a listener register or remove listeners inside accept without a
        // ConcurrentModificationException; every listener gets the same intent.
        for (Object listener : new ArrayList(registry.listeners)) {
            ((Consumer) listener).accept(intent);
        }
    }
}
