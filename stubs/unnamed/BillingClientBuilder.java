// Stand-in for the billing library's client builder as BillingManager fills it (not served).
package unnamed;

import android.content.Context;

public final class BillingClientBuilder {
    public final Context context;
    public PendingPurchasesOption pendingPurchases;
    /** Automatic service reconnection. */
    public boolean enabled;
    public PurchasesUpdatedListener listener;

    public BillingClientBuilder(Context context) {
        this.context = context;
    }

    /** Reconnecting clients are the extended kind. */
    public boolean wantsExtendedClient() {
        return enabled;
    }
}
