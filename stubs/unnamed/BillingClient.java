// Stand-in for the billing library's client as the app's BillingManager makes it (not served): the store-less
// client of the billing stand-in, which connects, owns no purchase and offers no product.
package unnamed;

import android.content.Context;

public class BillingClient extends com.android.billingclient.api.BillingClient.NoStoreClient {
    /** Set by a client that never needs a connection; the stand-in always connects first. */
    public boolean alwaysReady;

    public BillingClient(PendingPurchasesOption pendingPurchases, Context context, PurchasesUpdatedListener listener, BillingClientBuilder builder) {
    }

    public BillingClient(PendingPurchasesOption pendingPurchases, Context context, BillingClientBuilder builder) {
    }

    public void disconnect() {
        endConnection();
    }
}
