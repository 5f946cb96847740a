/*
 * Hands purchase updates to BillingManager on the main thread and answers the manager's current
 * request from them. After the stale-client check, a non-zero response code ends the current
 * request with that code. On success, an owned purchase bumps lastQueryTime and every update goes
 * to processPurchases. A still-active current request is then answered with whether any purchase
 * matches its product ids.
 */
package unnamed;

import com.android.billingclient.api.BillingResult;

import java.util.Collections;
import java.util.List;

/**
 * Routes purchase updates of one billing client (clientId) to BillingManager on its main thread;
 * updates from a client that has since been replaced are dropped.
 */
public final class PurchasesUpdatedListener implements com.android.billingclient.api.PurchasesUpdatedListener {
    public final BillingManager manager;
    public final int clientId;
    public final byte kind;

    public PurchasesUpdatedListener(BillingManager manager, int clientId, byte kind) {
        this.manager = manager;
        this.clientId = clientId;
        this.kind = kind;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<com.android.billingclient.api.Purchase> purchases) {
        List<Purchase> updated = (List) purchases;
        manager.runOnMainThread(() -> {
            // Checked on the main thread, so a client replaced while this update was queued is
            // dropped too.
            if (clientId != manager.clientSeq) return;
            PurchaseRequest request = manager.currentRequest;
            int code = result.getResponseCode();
            if (code != 0) {
                if (request != null) request.deliverError(code);
                return;
            }
            // A recognized purchase moves the revision, so queries still running ask again.
            if (updated != null) {
                for (Purchase purchase : updated) {
                    if (manager.isPurchasedAndOwned(purchase)) {
                        // lastQueryTime moves by at most one per update, however many purchases
                        // qualify.
                        manager.lastQueryTime++;
                        break;
                    }
                }
            }
            manager.processPurchases(null, updated);
            if (request == null || !request.isActive()) return;
            // A null or empty list still answers the request. A non-empty list answers it only
            // when some purchase shares a product id with it. For example, a request for {a} and
            // an update holding only {b} returns here, and the request stays open.
            if (updated != null && !updated.isEmpty()) {
                boolean concerned = false;
                for (Purchase purchase : updated) {
                    if (!Collections.disjoint(purchase.getProductIds(), request.productIds)) concerned = true;
                }
                if (!concerned) return;
            }
            request.deliverPurchase(BillingManager.hasMatchingPurchase(updated, request.productIds));
        });
    }
}
