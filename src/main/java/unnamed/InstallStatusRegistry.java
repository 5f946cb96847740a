/*
 * Holds a set of listeners and at most one install-status broadcast receiver, and registers that
 * receiver on a long-lived context only while the set is non-empty. Callers change the listeners
 * set and then call syncReceiver, which brings the registration in line with it. The listeners set
 * and the receiver field are shared state that syncReceiver reads and updates.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import java.util.HashSet;

public final class InstallStatusRegistry {
    public final Context context;
    public final IntentFilter intentFilter;
    public final HashSet listeners;
    public final TagLogger log;
    public InstallStatusReceiver receiver;

    public InstallStatusRegistry(final Context context) {
        final TagLogger log = new TagLogger("AppUpdateListenerRegistry");
        final IntentFilter intentFilter = new IntentFilter("com.google.android.play.core.install.ACTION_INSTALL_STATUS");
        this.listeners = new HashSet();
        this.receiver = null;
        this.log = log;
        this.intentFilter = intentFilter;
        final Context applicationContext = context.getApplicationContext();
        // Uses the application context where getApplicationContext returns one, and otherwise the
        // context as passed.
        this.context = ((applicationContext != null) ? applicationContext : context);
    }

    /**
     * Registers the receiver while listeners exist and unregisters it once none are left.
     */
    public final void syncReceiver() {
        if (!this.listeners.isEmpty() && this.receiver == null) {
            final InstallStatusReceiver receiver = new InstallStatusReceiver((byte)4, this);
            this.receiver = receiver;
            // From Android 13 on, registerReceiver needs an explicit export flag, and
            // RECEIVER_EXPORTED lets broadcasts from other apps reach this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.context.registerReceiver(receiver, this.intentFilter, Context.RECEIVER_EXPORTED);
            }
            else {
                this.context.registerReceiver(receiver, this.intentFilter);
            }
        }
        if (this.listeners.isEmpty()) {
            final InstallStatusReceiver receiver2 = this.receiver;
            if (receiver2 != null) {
                this.context.unregisterReceiver(receiver2);
                // Clearing the field lets a later call register a fresh receiver once listeners
                // return.
                this.receiver = null;
            }
        }
    }
}
