/*
 * Keeps one process-wide billing connection, which getInstance creates and registers for the
 * application's activity lifecycle callbacks. runWhenConnected queues callbacks, builds the client
 * on first use, arms a 30-second timer and starts the connection. onConnectionFinished then runs
 * every queued callback with either success or the error code. connectionSeq lets results from an
 * abandoned attempt be dropped. disconnectRunnable is posted 60 seconds after each connection
 * result and after each activity stop or destroy; it is cancelled when an activity starts or
 * resumes, or when new work arrives. processPurchases sets the purchased option for owned
 * purchases and starts one PendingPurchase per token for subscriptions and unacknowledged
 * purchases.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import net.telrario.officereader.services.OptionService;

public final class BillingManager implements Application.ActivityLifecycleCallbacks {

    public static BillingManager instance;

    public final Handler mainHandler;
    public final BillingClientFactory clientFactory;

    /**
     * Maps a product type string (the code queries "inapp" and "subs") to a Set of product ids.
     * Only purchases that share an id with one of these sets count as owned.
     */
    public final HashMap productIdsByType = new HashMap();
    /**
     * A purchase that shares any id with this set is treated as a subscription, so it gets a
     * PendingPurchase even when it is already acknowledged.
     */
    public final HashSet subscribedProductIds = new HashSet();
    public ContextHolder contextHolder;

    public BillingClient billingClient;
    /**
     * True from startConnection until onConnectionFinished accepts the result. While it is true,
     * new callbacks join pendingCallbacks instead of starting another attempt.
     */
    public boolean isConnecting;
    /**
     * Incremented for each connection attempt and each reset. A result whose seq differs from the
     * current value is dropped.
     */
    public int connectionSeq;
    /**
     * Incremented for each new client and each reset, and handed to PurchasesUpdatedListener as
     * that client's id.
     */
    public int clientSeq;

    /**
     * Tokens seen as acknowledged one-time purchases. The set is cleared on reset, so
     * acknowledgement status is rebuilt from later queries.
     */
    public final HashSet acknowledgedTokens = new HashSet();
    /**
     * Maps a purchase token to its running PendingPurchase. A token present here is never started
     * twice.
     */
    public final HashMap pendingPurchases = new HashMap();
    public final ArrayList activeRequests = new ArrayList();

    public final ArrayList pendingCallbacks = new ArrayList();
    /**
     * Backed by a WeakHashMap, so an activity listed here can still be garbage collected.
     */
    public final Set resumedActivities = Collections.newSetFromMap(new WeakHashMap());

    public long lastQueryTime;
    public PurchaseRequest currentRequest;
    public final DispatchRunnable disconnectRunnable = new DispatchRunnable((byte) 8, this);

    public static final long[] RETRY_DELAYS_MS = {1_000, 10_000, 30_000};

    public BillingManager(Handler mainHandler, BillingClientFactory clientFactory) {
        this.mainHandler = mainHandler;
        this.clientFactory = clientFactory;
    }

    /**
     * The context must resolve to an Application, because getApplicationContext is cast. Callbacks
     * are registered only on first creation, and later calls return the same object.
     */
    public static synchronized BillingManager getInstance(Context context) {
        if (instance == null) {
            Application app = (Application) context.getApplicationContext();
            instance = new BillingManager(new Handler(Looper.getMainLooper()), new BillingClientFactory((byte) 2, app));
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Bumping both counters makes any late result from the old connection, or from the old
     * client's listener, fail the seq checks.
     */
    public void resetConnection() {
        connectionSeq++;
        clientSeq++;
        if (billingClient != null) {
            billingClient.disconnect();
        }
        billingClient = null;
        acknowledgedTokens.clear();
    }

    public void runWhenConnected(PendingCallback2 pendingCallback) {
        mainHandler.removeCallbacks(disconnectRunnable);
        if (isConnecting) {
            pendingCallbacks.add(pendingCallback);
            return;
        }
        BillingClient bc = billingClient;
        // A client that is ready, or flagged alwaysReady, runs the success action at once without
        // queueing.
        if (bc != null && (bc.alwaysReady || bc.isReady())) {
            pendingCallback.onSuccess.run();
            return;
        }
        pendingCallbacks.add(pendingCallback);
        isConnecting = true;
        int seq = ++connectionSeq;
        // A client is built only when none exists. After a failed attempt none exists, because
        // onConnectionFinished resets first.
        if (billingClient == null) {
            int clientId = ++clientSeq;
            PurchasesUpdatedListener updatesListener = new PurchasesUpdatedListener(this, clientId, (byte) 1);
            Application app = (Application) clientFactory.target;
            BillingClientBuilder builder = new BillingClientBuilder(app);
            builder.pendingPurchases = new PendingPurchasesOption((byte) 17);
            builder.enabled = true;
            builder.listener = updatesListener;
            if (app == null) {
                ErrorHelper.fail("Please provide a valid Context.");
                return;
            }
            if (builder.listener == null) {
                ErrorHelper.fail("Please provide a valid listener for purchases updates.");
                return;
            }
            if (builder.pendingPurchases == null) {
                ErrorHelper.fail("Pending purchases for one-time products must be supported.");
                return;
            }
            PendingPurchasesOption pendingOption = builder.pendingPurchases;
            if (builder.listener != null) {
                billingClient = builder.wantsExtendedClient()
                        ? new ExtendedBillingClient(pendingOption, app, builder.listener, builder)
                        : new BillingClient(pendingOption, app, builder.listener, builder);
            } else {
                billingClient = builder.wantsExtendedClient()
                        ? new ExtendedBillingClient(pendingOption, app, builder)
                        : new BillingClient(pendingOption, app, builder);
            }
        }
        TimeoutRunnable runnable = new TimeoutRunnable(this, seq, (byte) 0);
        mainHandler.postDelayed(runnable, 30_000);
        billingClient.startConnection(new BillingCallback(this, runnable, seq));
    }

    /**
     * Accepts a result only if seq is the current attempt and a connection is still in flight, so
     * a second report for the same attempt is ignored. Example: attempt 3 reports after a reset
     * raised connectionSeq to 4, so nothing runs.
     */
    public void onConnectionFinished(int seq, int responseCode) {
        if (connectionSeq != seq || !isConnecting) return;
        isConnecting = false;
        // The queue is copied and cleared before any callback runs. A callback that calls
        // runWhenConnected again therefore queues into a fresh list or starts a new attempt,
        // instead of being swept up by this loop.
        List<PendingCallback2> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        // On failure the client is discarded first, so a callback that retries builds a new
        // client.
        if (responseCode != 0) {
            resetConnection();
        }
        for (PendingCallback2 callback : callbacks) {
            if (responseCode == 0) {
                callback.onSuccess.run();
            } else {
                callback.onError.accept(responseCode);
            }
        }
        // Posted after every accepted result, success or failure. Later work or an activity start
        // cancels it.
        scheduleDisconnect();
    }

    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == mainHandler.getLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void launchPurchaseFlow(Activity activity, String productType, Set<String> productIds,
                                    PurchaseResultCallback resultCallback, boolean includeSubs) {
        runOnMainThread(new PurchaseFlowRunnable(this, activity, productType, new HashSet<>(productIds), resultCallback, includeSubs));
    }

    /**
     * Does nothing for an inactive request. billingClient is read without a null check, so this
     * expects a connected client. lastQueryTime is captured before the query and passed to the
     * listener.
     */
    public void refreshPurchases(PurchaseRequest request) {
        if (request.isActive()) {
            BillingClient bc = billingClient;
            long preQueryTime = lastQueryTime;
            QueryParamsBuilder builder = new QueryParamsBuilder();
            builder.productType = request.productType;
            bc.queryPurchasesAsync(builder.build(), new QueryPurchasesListener(this, bc, request, preQueryTime));
        }
    }

    /**
     * Only purchases that isPurchasedAndOwned accepts are handled. Acknowledged one-time purchases
     * are recorded, and any PendingPurchase for their token is disposed. Every other accepted
     * purchase gets a PendingPurchase unless its token is already known.
     */
    public void processPurchases(String productType, List<Purchase> purchases) {
        if (purchases == null) return;
        for (Purchase purchase : purchases) {
            if (!isPurchasedAndOwned(purchase)) continue;
            ContextHolder holder = contextHolder;
            if (holder != null) {
                new OptionService(Objects.requireNonNull(holder.context)).setPurchased(true);
            }
            String token = purchase.getPurchaseToken();
            boolean isSubscription = !Collections.disjoint(purchase.getProductIds(), subscribedProductIds);
            // A missing "acknowledged" field counts as acknowledged.
            boolean acknowledged = purchase.json.optBoolean("acknowledged", true);

            if (acknowledged && !isSubscription) {
                acknowledgedTokens.add(token);
                PendingPurchase pending = (PendingPurchase) pendingPurchases.remove(token);
                if (pending != null) pending.dispose();
            } else {
                if (acknowledgedTokens.contains(token) || pendingPurchases.containsKey(token)) {
                    continue;
                }
                String effectiveType = null;
                // The caller's type wins when the purchase shares an id with that type's product
                // set.
                if (productType != null
                        && !Collections.disjoint(purchase.getProductIds(),
                        (Set) productIdsByType.getOrDefault(productType, Collections.emptySet()))) {
                    effectiveType = productType;
                } else {
                    // Use the type only when exactly one product type matches
                    String[] query_types = {"inapp", "subs"};
                    String singleType = null;
                    // Example: ids {x} with inapp {x} and subs {y} gives "inapp". If subs also
                    // held x, the second match resets the type to null and the loop stops.
                    for (String query_type : query_types) {
                        Set<String> typeIds = (Set<String>) productIdsByType.getOrDefault(query_type, Collections.emptySet());
                        if (Collections.disjoint(purchase.getProductIds(), typeIds)) continue;
                        if (singleType == null) {
                            singleType = query_type;
                            continue;
                        }
                        singleType = null;
                        break;
                    }
                    effectiveType = singleType;
                }
                // Keeps only the ids that belong to the chosen type. With a null type the lookup
                // uses a null key, which gives an empty set unless a null key was stored.
                Set<String> matchedIds = new HashSet<>(purchase.getProductIds());
                matchedIds.retainAll((Set<String>) productIdsByType.getOrDefault(effectiveType, Collections.emptySet()));
                PendingPurchase pending = new PendingPurchase(this, token, isSubscription, effectiveType, matchedIds);
                pendingPurchases.put(token, pending);
                pending.start();
            }
        }
    }

    /**
     * Requires state 1 (logged below as PURCHASED), a non-empty token, and at least one id in some
     * type's set. An empty productIdsByType always gives false.
     */
    public boolean isPurchasedAndOwned(Purchase purchase) {
        if (purchase.getPurchaseState() != 1 || purchase.getPurchaseToken().isEmpty()) {
            return false;
        }
        for (Set<String> typeProductIds : (Collection<Set<String>>) productIdsByType.values()) {
            if (!Collections.disjoint(purchase.getProductIds(), typeProductIds)) return true;
        }
        return false;
    }

    public void scheduleDisconnect() {
        // Removing first keeps a single posting, so each call restarts the 60-second window.
        mainHandler.removeCallbacks(disconnectRunnable);
        mainHandler.postDelayed(disconnectRunnable, 60_000);
    }

    /**
     * Applies the same state and token test as isPurchasedAndOwned, but against the given ids
     * instead of productIdsByType. A null list gives false.
     */
    public static boolean hasMatchingPurchase(List<Purchase> purchases, Set<String> productIds) {
        if (purchases == null) return false;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == 1
                    && !purchase.getPurchaseToken().isEmpty()
                    && !Collections.disjoint(purchase.getProductIds(), productIds)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        resumedActivities.add(activity);
        mainHandler.removeCallbacks(disconnectRunnable);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivities.add(activity);
        mainHandler.removeCallbacks(disconnectRunnable);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        resumedActivities.remove(activity);
        scheduleDisconnect();
    }

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        resumedActivities.remove(activity);
        // Iterates a copy, so cancel may change activeRequests without breaking the loop. Matching
        // is by identity, and a reference that returns null never matches.
        List<PurchaseRequest> requests = new ArrayList<>(activeRequests);
        for (PurchaseRequest request : requests) {
            if (request.activity.get() == activity) request.cancel();
        }
        scheduleDisconnect();
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Logs one summary line, then one line per purchase, under the tag BillingDiagnostics. A null
     * list logs count=null and no item lines.
     */
    public static void logQueryResult(String productType, Set<String> expectedProductIds, int responseCode, List<Purchase> purchases) {
        StringBuilder sb = CodeUtils.newBuilderWithOrder("Query; type=", responseCode, productType, ", responseCode=", ", count=")
                .append(purchases == null ? "null" : purchases.size())
                .append(", expected=").append(expectedProductIds);
        Log.i("BillingDiagnostics", sb.toString());

        if (purchases == null) return;
        for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);
            int state = purchase.getPurchaseState();
            String stateName = state == 1 ? "PURCHASED" : state == 2 ? "PENDING" : "UNSPECIFIED";
            Log.i("BillingDiagnostics", CodeUtils.newBuilderWithOrder("Item; type=", i, productType, ", index=", ", products=")
                    .append(purchase.getProductIds())
                    .append(", state=").append(stateName).append("(").append(state).append(")")
                    .append(", acknowledged=").append(purchase.json.optBoolean("acknowledged", true))
                    .append(", productMatch=").append(!Collections.disjoint(purchase.getProductIds(), expectedProductIds))
                    .append(", tokenPresent=").append(!purchase.getPurchaseToken().isEmpty())
                    .toString());
        }
    }
}
