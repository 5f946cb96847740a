// Stand-in for the billing library's client with automatic service reconnection (not served); the stand-in store
// never drops its connection, so it behaves as BillingClient.
package unnamed;

import android.content.Context;

public class ExtendedBillingClient extends BillingClient {
    public ExtendedBillingClient(PendingPurchasesOption pendingPurchases, Context context, PurchasesUpdatedListener listener, BillingClientBuilder builder) {
        super(pendingPurchases, context, listener, builder);
    }

    public ExtendedBillingClient(PendingPurchasesOption pendingPurchases, Context context, BillingClientBuilder builder) {
        super(pendingPurchases, context, builder);
    }
}
