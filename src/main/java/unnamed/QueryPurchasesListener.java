/*
 * Handles the reply to one purchase query on the main thread, using the client, request and
 * lastQueryTime value captured when the query was sent. The checks run in order. A reply for a
 * replaced client or an ended request is dropped. A moved revision restarts the query through
 * refreshPurchases. A failure code ends the request with that code. Only a current, successful
 * reply updates the purchases and answers ownership.
 */
package unnamed;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

/**
 * Answer of a purchase query: dropped when the client was replaced or the request ended, asked again
 * when a purchase arrived meanwhile (lastQueryTime moved), else reported as owned or not.
 */
public final class QueryPurchasesListener implements PurchasesResponseListener {
    public final BillingManager manager;
    public final BillingClient client;
    public final PurchaseRequest request;
    public final long queryTime;

    public QueryPurchasesListener(BillingManager manager, BillingClient client, PurchaseRequest request, long queryTime) {
        this.manager = manager;
        this.client = client;
        this.request = request;
        this.queryTime = queryTime;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<com.android.billingclient.api.Purchase> found) {
        List<Purchase> purchases = (List) found;
        manager.runOnMainThread(() -> {
            // Compared by identity: any newer billingClient makes this reply stale, even if the
            // request is still active.
            if (client != manager.billingClient || !request.isActive()) return;
            if (queryTime != manager.lastQueryTime) {
                manager.refreshPurchases(request);
                return;
            }
            int code = result.getResponseCode();
            // Logged before the code is checked, so failed queries are logged too.
            BillingManager.logQueryResult(request.productType, request.productIds, code, purchases);
            if (code != 0) {
                request.deliverError(code);
                return;
            }
            // Passes the query's product type, whereas an update listener passes null.
            manager.processPurchases(request.productType, purchases);
            request.deliverResult(BillingManager.hasMatchingPurchase(purchases, request.productIds));
        });
    }
}
