/*
 * The response code is read from the result at once; then, on the main thread, the timeout
 * runnable is removed from the manager's handler before the manager gets this attempt's sequence
 * number and code, and a service disconnect is ignored.
 */
package unnamed;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

/** Hands the end of a billing connection attempt (seq) back to its BillingManager on the main thread. */
public final class BillingCallback implements BillingClientStateListener {
    private final BillingManager manager;
    private final Runnable timeout;
    private final int seq;

    public BillingCallback(BillingManager manager, Runnable timeout, int seq) {
        this.manager = manager;
        this.timeout = timeout;
        this.seq = seq;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        int code = result.getResponseCode();
        manager.runOnMainThread(() -> {
            // Removed first so that the timeout cannot run after this attempt has already been
            // answered.
            manager.mainHandler.removeCallbacks(timeout);
            manager.onConnectionFinished(seq, code);
        });
    }

    @Override
    public void onBillingServiceDisconnected() {
    }
}
