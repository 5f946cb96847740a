package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Asks the billing client, once connected, whether any of the given products of one type is owned.
 * A newer query of the same activity and type replaces an older one; a finished activity asks nothing.
 */
public final class PurchaseFlowRunnable implements Runnable {
    public final BillingManager manager;
    public final Activity activity;
    public final String productType;
    public final Set<String> productIds;
    public final PurchaseResultCallback callback;
    public final boolean entitlementQuery;

    public PurchaseFlowRunnable(BillingManager manager, Activity activity, String productType, Set<String> productIds,
                                PurchaseResultCallback callback, boolean entitlementQuery) {
        this.manager = manager;
        this.activity = activity;
        this.productType = productType;
        this.productIds = productIds;
        this.callback = callback;
        this.entitlementQuery = entitlementQuery;
    }

    @Override
    public void run() {
        if (!BillingManager.isActivityAlive(activity)) return;
        ((Set<String>) manager.productIdsByType.computeIfAbsent(productType, key -> new HashSet<String>())).addAll(productIds);
        for (PurchaseRequest request : new ArrayList<PurchaseRequest>(manager.activeRequests)) {
            if (request.activity.get() == activity && request.resultCallback != null && productType.equals(request.productType)) {
                request.cancel();
            }
        }
        PurchaseRequest request = new PurchaseRequest(manager, activity, productType, productIds, callback, null, entitlementQuery);
        manager.runWhenConnected(new PendingCallback2(new DispatchRunnable4(request, (byte) 1), request::deliverError));
    }
}
