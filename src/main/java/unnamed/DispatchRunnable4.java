/*
 * Runs one of two purchase actions chosen by a mode byte, so the same Runnable type can be posted
 * for either. Mode 0 moves the purchase request to state 2. Any other mode asks the billing client
 * for existing purchases of the request's product type, and only when the request is ready.
 */
package unnamed;

public final class DispatchRunnable4 implements Runnable {
    public final byte mode;
    public final PurchaseRequest owner;

    public DispatchRunnable4(PurchaseRequest purchaseRequest, byte mode) {
        this.mode = mode;
        this.owner = purchaseRequest;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PurchaseRequest purchaseRequest = this.owner;
        switch (mode) {
            case 0:
                purchaseRequest.updateState(2);
                break;
            default:
                BillingManager billingManager = purchaseRequest.billingManager;
                // If the request has no billing manager, a NullPointerException is thrown here,
                // before the readiness check.
                billingManager.getClass();
                if (purchaseRequest.isReady()) {
                    BillingClient billingClient = billingManager.billingClient;
                    QueryParamsBuilder builder = new QueryParamsBuilder();
                    builder.productType = purchaseRequest.productType;
                    // The listener gets the manager, client, request and the manager's last query
                    // time, so results can be matched to this query.
                    billingClient.queryPurchasesAsync(builder.build(), new QueryPurchasesListener(billingManager, billingClient, purchaseRequest, billingManager.lastQueryTime));
                }
                break;
        }
    }
}
