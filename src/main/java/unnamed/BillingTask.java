/*
 * Both kinds run on the main thread and share state on BillingManager: activeRequests,
 * currentRequest, lastQueryTime, billingClient and productIdsByType. A purchase becomes the
 * manager's currentRequest, waits for a connection, looks up the product's details, picks an offer
 * for subscriptions and launches the store's flow, sending any failure code to the request. An
 * entitlement query cancels earlier ones, then asks about in-app and subscription ids through one
 * join callback, which counts both answers, lets an owned answer win, and reruns itself if
 * lastQueryTime moved meanwhile.
 */
package unnamed;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Billing work queued on BillingManager's main thread. Kind 1 buys one product; kind 2 asks whether
 * any in-app or subscription product is owned, joining both answers into one result.
 */
public final class BillingTask implements Runnable {
    /**
     * Only 1 selects a purchase; every other value runs the entitlement query.
     */
    public final byte kind;
    public final BillingManager manager;
    public final Activity activity;
    /**
     * This and the two id sets are set only by the entitlement constructor and stay null on
     * purchase tasks.
     */
    public PurchaseResultCallback resultCallback;
    public Set<String> inAppIds;
    public Set<String> subscriptionIds;
    /**
     * This and the product type and id are set only by the purchase constructor.
     */
    public Lifecycle2 purchaseListener;
    public String productType;
    public String productId;

    public BillingTask(BillingManager manager, Activity activity, PurchaseResultCallback callback,
                       Set<String> inAppIds, Set<String> subscriptionIds, byte kind) {
        this.manager = manager;
        this.activity = activity;
        this.resultCallback = callback;
        this.inAppIds = inAppIds;
        this.subscriptionIds = subscriptionIds;
        this.kind = kind;
    }

    public BillingTask(BillingManager manager, Activity activity, Lifecycle2 listener,
                       String productType, String productId, byte kind) {
        this.manager = manager;
        this.activity = activity;
        this.purchaseListener = listener;
        this.productType = productType;
        this.productId = productId;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Work for an activity that BillingManager no longer counts as alive is dropped, and no
        // callback is called.
        if (!BillingManager.isActivityAlive(activity)) return;
        if (kind == 1) purchase();
        else queryEntitlement();
    }

    private void queryEntitlement() {
        // Only the newest entitlement query is answered.
        for (PurchaseRequest request : new ArrayList<PurchaseRequest>(manager.activeRequests)) {
            // A copy of the list is walked, so the loop works however cancel touches the live
            // list.
            if (request.entitlementQuery) request.cancel();
        }
        // Kept in a local so the join and any rerun keep using the same caller.
        PurchaseResultCallback callback = resultCallback;
        PurchaseResultCallback join = new PurchaseResultCallback() {
            // Held weakly so the pending queries do not keep the activity alive; it is looked up
            // again before a rerun.
            final WeakReference<Activity> owner = new WeakReference<>(activity);
            // Snapshot taken when the join is made and compared in complete.
            final long revision = manager.lastQueryTime;
            // One count for each of the two launchPurchaseFlow calls below; each error or "not
            // owned" answer takes one off.
            int remaining = 2;
            // Once set, later answers are ignored, so this join answers the caller at most once.
            boolean delivered;
            Integer error;

            @Override
            public void onStateChanged(int code) {
                if (delivered) return;
                // Only the first error code is kept.
                if (error == null) error = code;
                complete();
            }

            @Override
            public void onPurchaseResult(boolean owned) {
                if (delivered) return;
                // An owned product from either type answers true at once, even while the other
                // query is still open.
                if (owned) {
                    delivered = true;
                    callback.onPurchaseResult(true);
                    return;
                }
                complete();
            }

            private void complete() {
                // Example: the first "not owned" takes remaining from 2 to 1 and returns; the
                // second takes it to 0 and goes on.
                if (--remaining != 0) return;
                delivered = true;
                // A purchase arrived while asking: ask again.
                if (revision != manager.lastQueryTime) {
                    Activity current = owner.get();
                    if (BillingManager.isActivityAlive(current)) {
                        // The rerun is a new kind 2 task, so it passes run's alive check and
                        // cancels older entitlement requests again.
                        manager.runOnMainThread(new BillingTask(manager, current, callback, inAppIds, subscriptionIds, (byte) 2));
                    }
                    return;
                }
                // An error beats "not owned": in-app failing with 3 while subscriptions answer
                // "not owned" gives onStateChanged(3).
                if (error != null) callback.onStateChanged(error);
                else callback.onPurchaseResult(false);
            }
        };
        // Both queries report into the same join.
        manager.launchPurchaseFlow(activity, "inapp", inAppIds, join, true);
        manager.launchPurchaseFlow(activity, "subs", subscriptionIds, join, true);
    }

    private void purchase() {
        PurchaseRequest current = manager.currentRequest;
        // One checkout at a time.
        if (current != null && current.isActive()) {
            // The new product is not requested; only the listener's start2 is called.
            purchaseListener.start2();
            return;
        }
        ((Set<String>) manager.productIdsByType.computeIfAbsent(productType, key -> new HashSet<String>())).add(productId);
        PurchaseRequest request = new PurchaseRequest(manager, activity, productType,
                Collections.singleton(productId), null, purchaseListener, false);
        // Set before connecting, so a second purchase made while this one waits meets the active
        // check above.
        manager.currentRequest = request;
        // The product load runs once connected, with request::deliverError given as the error
        // path.
        manager.runWhenConnected(new PendingCallback2(() -> loadProduct(request), request::deliverError));
    }

    private void loadProduct(PurchaseRequest request) {
        // The request may have ended while the connection was pending.
        if (!request.isActive()) return;
        // Captured so that a reply coming from a client that has since been replaced is dropped.
        BillingClient client = manager.billingClient;
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId).setProductType(productType).build()))
                .build();
        client.queryProductDetailsAsync(params, (result, details) -> manager.runOnMainThread(() -> {
            if (client != manager.billingClient || !request.isActive()) return;
            // A non-zero lookup code is passed to the request unchanged.
            if (result.getResponseCode() != 0) {
                request.deliverError(result.getResponseCode());
                return;
            }
            ProductDetails selected = null;
            // The first detail whose id and type both match is used.
            for (ProductDetails candidate : details.getProductDetailsList()) {
                if (productId.equals(candidate.getProductId()) && productType.equals(candidate.getProductType())) {
                    selected = candidate;
                    break;
                }
            }
            // 4: the store does not offer the product.
            if (selected == null) {
                request.deliverError(4);
                return;
            }
            BillingFlowParams.ProductDetailsParams.Builder detailsParams =
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(selected);
            if ("subs".equals(productType)) {
                // Subscriptions need an offer token; the first offer is used.
                List<ProductDetails.SubscriptionOfferDetails> offers = selected.getSubscriptionOfferDetails();
                if (offers == null || offers.isEmpty()) {
                    request.deliverError(4);
                    return;
                }
                detailsParams.setOfferToken(offers.get(0).getOfferToken());
            }
            // 1: without window focus the flow is not shown, as if the user cancelled.
            if (!BillingManager.isActivityAlive(activity) || !activity.hasWindowFocus()) {
                request.deliverError(1);
                return;
            }
            int code = client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(detailsParams.build())).build()).getResponseCode();
            // A launch code of 0 ends the task here; any other code goes to the request as an
            // error.
            if (code != 0) request.deliverError(code);
        }));
    }
}
