/*
 * Connects the app's two billing products, one one-time purchase and one subscription, to a shared
 * BillingManager. Every purchase or check first calls setUpBilling, which registers both product
 * id sets under the "inapp" and "subs" keys and posts an ErrorRunnable. The real work then goes to
 * the manager, either as a BillingTask run through runOnMainThread or through launchPurchaseFlow.
 * The product ids come from two static sets filled once in the class initializer.
 */
package net.telrario.officereader.global;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import unnamed.ContextHolder;
import unnamed.BillingTask;
import unnamed.CompactSet;
import unnamed.ErrorRunnable;
import unnamed.ServiceAvailability;
import unnamed.ServiceVersion;
import unnamed.BillingManager;
import unnamed.Lifecycle2;
import unnamed.PurchaseResultCallback;

public final class InAppBillingHelper {
    public static final InAppBillingHelper INSTANCE = new InAppBillingHelper();
    public static final CompactSet inAppProductIds;
    public static final CompactSet subscriptionProductIds;

    /**
     * Copies each id set into a HashSet before posting, so the queued lambdas merge a snapshot
     * into productIdsByType. computeIfAbsent creates the set for each type on first use, and
     * addAll ignores ids already present, so repeated calls add nothing new.
     */
    public static void setUpBilling(Activity activity) {
        Context applicationContext = activity.getApplicationContext();
        BillingManager billing = BillingManager.getInstance(applicationContext);
        HashSet inAppIds = new HashSet<>(inAppProductIds);
        billing.runOnMainThread(() -> ((Set<String>) billing.productIdsByType.computeIfAbsent("inapp", key -> new HashSet<String>())).addAll(inAppIds));
        HashSet subscriptionIds = new HashSet<>(subscriptionProductIds);
        billing.runOnMainThread(() -> ((Set<String>) billing.productIdsByType.computeIfAbsent("subs", key -> new HashSet<String>())).addAll(subscriptionIds));
        ContextHolder contextHolder = new ContextHolder(applicationContext);
        billing.runOnMainThread(new ErrorRunnable(billing, contextHolder, (byte) 3));
    }

    /**
     * Checks both product types at once with a BillingTask that carries the callback and both id
     * snapshots, tagged with byte 2.
     */
    public static final void checkEntitlement(Activity activity, PurchaseResultCallback callback) {
        setUpBilling(activity);
        BillingManager billing = BillingManager.getInstance(activity.getApplicationContext());
        HashSet inAppIds = new HashSet<>(inAppProductIds);
        HashSet subscriptionIds = new HashSet<>(subscriptionProductIds);
        billing.runOnMainThread(new BillingTask(billing, activity, callback, inAppIds, subscriptionIds, (byte) 2));
    }

    /**
     * Starts the purchase flow for the "inapp" type with the static inAppProductIds set itself,
     * not the copies used in setUpBilling and checkEntitlement.
     */
    public static final void checkInAppPurchase(Activity activity, PurchaseResultCallback callback) {
        setUpBilling(activity);
        Reference activityReference = new WeakReference(activity);
        BillingManager billing = BillingManager.getInstance(activity);
        Activity currentActivity = (Activity) activityReference.get();
        if (currentActivity == null) {
            return;
        }
        billing.launchPurchaseFlow(currentActivity,"inapp",inAppProductIds,callback, false);
    }

    public static final void checkSubscriptionPurchase(Activity activity, PurchaseResultCallback callback) {
        setUpBilling(activity);
        Reference activityReference = new WeakReference(activity);
        BillingManager billing = BillingManager.getInstance(activity);
        Activity currentActivity = (Activity) activityReference.get();
        if (currentActivity == null) {
            return;
        }
        billing.launchPurchaseFlow(currentActivity,"subs",subscriptionProductIds,callback, false);
    }

    /**
     * True only when the availability status for ServiceVersion.minimum is exactly 0. Any other
     * status is treated as billing being unavailable.
     */
    public static final boolean isIapEnable(Context context) {
        if (ServiceAvailability.instance.getStatus(context, ServiceVersion.minimum) != 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Queues a BillingTask for the single one-time product office_reader_plus, tagged with byte 1.
     * purchaseSubscription uses the same tag with "subs".
     */
    public static final void purchaseInApp(Activity activity, final Lifecycle2 listener) {
        setUpBilling(activity);
        Reference activityReference = new WeakReference(activity);
        BillingManager billing = BillingManager.getInstance(activity);
        Activity currentActivity = (Activity) activityReference.get();
        if (currentActivity == null) {
            return;
        }
        billing.runOnMainThread(new BillingTask(billing, currentActivity, listener, "inapp", "office_reader_plus", (byte) 1));
    }

    public static final void purchaseSubscription(Activity activity, Lifecycle2 listener) {
        setUpBilling(activity);
        Reference activityReference = new WeakReference(activity);
        BillingManager billing = BillingManager.getInstance(activity);
        Activity currentActivity = (Activity) activityReference.get();
        if (currentActivity == null) {
            return;
        }
        billing.runOnMainThread(new BillingTask(billing, currentActivity, listener, "subs", "office_reader_subscription", (byte) 1));
    }

    static {
        // Each set holds exactly one id, and these are the same strings that purchaseInApp and
        // purchaseSubscription pass to their BillingTask.
        CompactSet strings = new CompactSet(0);
        strings.add("office_reader_plus");
        inAppProductIds = strings;
        CompactSet strings2 = new CompactSet(0);
        strings2.add("office_reader_subscription");
        subscriptionProductIds = strings2;
    }
}
