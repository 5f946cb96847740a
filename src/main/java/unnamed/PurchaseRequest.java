// One billing request of an activity (a checkout or a purchase query): it answers once, or with SERVICE_UNAVAILABLE after 30 s.
package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Set;

public final class PurchaseRequest {
    public final BillingManager manager;
    /**
     * Same object as manager; the constructor assigns both names together.
     */
    public final BillingManager billingManager;
    public final WeakReference<Activity> activity;
    /**
     * Same WeakReference as activity, so a pending request does not keep its activity from being
     * collected.
     */
    public final WeakReference<Activity> activityRef;
    public final String productType;
    public final Set<String> productIds;
    public final PurchaseResultCallback resultCallback;
    public final Lifecycle2 purchaseListener;
    public final boolean entitlementQuery;
    /**
     * Kept as one instance so cancel can remove exactly the runnable that was posted.
     */
    public final DispatchRunnable4 timeout = new DispatchRunnable4(this, (byte) 0);
    /**
     * Set by cancel. Once true, every deliver method returns at once, so the callbacks fire at
     * most once per request.
     */
    public boolean finished;

    public PurchaseRequest(BillingManager manager, Activity activity, String productType, Set<String> productIds,
            PurchaseResultCallback resultCallback, Lifecycle2 purchaseListener, boolean entitlementQuery) {
        this.manager = this.billingManager = manager;
        this.activity = this.activityRef = new WeakReference<>(activity);
        this.productType = productType;
        this.productIds = productIds;
        this.resultCallback = resultCallback;
        this.purchaseListener = purchaseListener;
        this.entitlementQuery = entitlementQuery;
        // The request registers itself and starts its 30 s timer as soon as it is built. It leaves
        // activeRequests and stops the timer only through cancel, which the deliver methods call.
        manager.activeRequests.add(this);
        manager.mainHandler.postDelayed(timeout, 30000L);
    }

    public boolean isActive() {
        return !finished;
    }

    public boolean isReady() {
        return isActive();
    }

    /**
     * Ends the request without telling any callback. It removes the timer, leaves activeRequests
     * and clears currentRequest if that is this request; repeated calls only repeat these
     * removals.
     */
    public void cancel() {
        finished = true;
        manager.mainHandler.removeCallbacks(timeout);
        manager.activeRequests.remove(this);
        if (manager.currentRequest == this) manager.currentRequest = null;
    }

    // Ends the request with a billing response code.
    public void updateState(int code) {
        deliverError(code);
    }

    public void deliverError(int code) {
        if (finished) return;
        // cancel runs before the callbacks, so a callback that starts another request finds this
        // one already removed.
        cancel();
        if (resultCallback != null) resultCallback.onStateChanged(code);
        // A checkout (purchaseListener set) gets start2 on an error, the same call as a purchase
        // that did not happen.
        if (purchaseListener != null) purchaseListener.start2();
    }

    public void deliverResult(boolean owned) {
        if (finished) return;
        cancel();
        // Only resultCallback hears the ownership answer; purchaseListener is not called here.
        if (resultCallback != null) resultCallback.onPurchaseResult(owned);
    }

    public void deliverPurchase(boolean purchased) {
        if (finished) return;
        cancel();
        // A request with no purchaseListener just ends; otherwise purchased true calls stop and
        // false calls start2.
        if (purchaseListener == null) return;
        if (purchased) purchaseListener.stop();
        else purchaseListener.start2();
    }
}
