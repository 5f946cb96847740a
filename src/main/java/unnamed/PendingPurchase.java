/*
 * Acknowledges or consumes one purchase token through the billing connection and turns each answer
 * into a finish call that succeeds, retries or gives up. An entry in manager.pendingPurchases
 * keyed by the token marks this object as live, and the attempt counter marks which callback is
 * current, so replies from an earlier attempt or a replaced object do nothing. A 30 s timeout
 * finishes the attempt as code 2, which counts as a retryable failure. Calls and callbacks run
 * through manager.mainHandler and runOnMainThread.
 */
package unnamed;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.ConsumeParams;

import java.util.Set;

/**
 * Acknowledges (or consumes) one purchase token. Retryable failures try again after 1, 10 and 30 s;
 * other failures, and a fourth retryable one, leave the token for the next restore.
 */
public final class PendingPurchase {
    public final BillingManager manager;
    public final String token;
    public final boolean consume;
    public final String productType;
    public final Set<String> productIds;
    /**
     * One Runnable instance is both posted and removed, so removeCallbacks(retry) in dispose finds
     * the posted retry.
     */
    public final Runnable retry = this::start;
    public Runnable timeout;
    public int retries;
    public int attempt;

    public PendingPurchase(BillingManager manager, String token, boolean consume, String productType, Set<String> productIds) {
        this.manager = manager;
        this.token = token;
        this.consume = consume;
        this.productType = productType;
        this.productIds = productIds;
    }

    public void start() {
        if (manager.pendingPurchases.get(token) != this) return;
        // Each start and each finish bumps attempt. For example, start makes it 1, a reply calls
        // finish(1, 0) and makes it 2, and a later timeout calling finish(1, 2) then fails
        // isActive.
        int current = ++attempt;
        manager.runWhenConnected(new PendingCallback2(() -> {
            if (!isActive(current)) return;
            BillingClient client = manager.billingClient;
            // If no reply comes within 30 s, the attempt ends as code 2 and may be retried.
            timeout = () -> finish(current, 2);
            manager.mainHandler.postDelayed(timeout, 30_000);
            if (consume) {
                client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(),
                        (result, purchaseToken) -> manager.runOnMainThread(() -> {
                            // A reply from a billing client that has since been replaced is
                            // ignored, and the timeout ends the attempt instead.
                            if (client == manager.billingClient) finish(current, result.getResponseCode());
                        }));
            } else {
                client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(),
                        result -> manager.runOnMainThread(() -> {
                            if (client == manager.billingClient) finish(current, result.getResponseCode());
                        }));
            }
        }, code -> finish(current, code)));
    }

    public boolean isActive(int value) {
        return manager.pendingPurchases.get(token) == this && value == attempt;
    }

    public void dispose() {
        manager.mainHandler.removeCallbacks(retry);
        if (timeout != null) manager.mainHandler.removeCallbacks(timeout);
    }

    public void finish(int current, int code) {
        if (!isActive(current)) return;
        // Bumping attempt here makes any other reply or timeout from this same attempt stale.
        attempt++;
        if (timeout != null) manager.mainHandler.removeCallbacks(timeout);
        if (code == 0) {
            manager.acknowledgedTokens.add(token);
        } else if ((code == -1 || code == 2 || code == 6 || code == 12) && retries < BillingManager.RETRY_DELAYS_MS.length) {
            // Each retry uses the next delay. With retries at 0 it waits RETRY_DELAYS_MS[0] and
            // leaves retries at 1.
            manager.mainHandler.postDelayed(retry, BillingManager.RETRY_DELAYS_MS[retries++]);
            return;
        }
        // Reached on success or on a final failure. A failed token is not added to
        // acknowledgedTokens.
        manager.pendingPurchases.remove(token);
        dispose();
        manager.scheduleDisconnect();
    }
}
