/*
 * Runs one Google Play BillingClient for the whole process: it checks what the user owns, runs one
 * purchase flow at a time, and acknowledges or consumes the purchases it recognizes. All state is
 * read and written on the handler's thread, and dispatch moves every billing callback there. Each
 * public call becomes a Request, tied weakly to an Activity and guarded by a timeout, and goes
 * through connect. connect queues ConnectionWork until the client is ready, then runs
 * queryConnected, loadProduct or restoreOwnedCheckout. Query results and purchase updates go into
 * process, which starts one Approval per purchase token to acknowledge or consume it, with delayed
 * retries. Lifecycle callbacks and the idle timer close the client, and the generation and
 * clientEpoch counters make callbacks from a replaced connection be ignored.
 */
package com.ralderen.iap;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

// 每個 process 只有一份 BillingSession。
// Request 只寫進畫面生命週期，Approval 只寫進交易生命週期。
public final class BillingSession implements Application.ActivityLifecycleCallbacks {

    /**
     * Receives the billing response code when a connection attempt fails; a connection timeout
     * passes SERVICE_UNAVAILABLE.
     */
    public interface Failure {
        void accept(int responseCode);
    }

    /**
     * Builds a BillingClient wired to the given listener; connect calls it each time client is
     * null, so a new client is built after every closeClient.
     */
    public interface ClientFactory {
        BillingClient create(PurchasesUpdatedListener listener);
    }

    // 等 Billing 連線成功後才執行的工作，連線失敗時改呼叫 failure。
    public static final class ConnectionWork {
        final Runnable ready;
        final Failure failure;

        public ConnectionWork(Runnable ready, Failure failure) {
            this.ready = ready;
            this.failure = failure;
        }
    }

    /**
     * Called from process once for each recognized purchase in each batch, restored ones from
     * queries included, so it can fire many times for the same purchase.
     */
    public interface PurchaseObserver {
        void onPurchased();
    }

    /**
     * Set once by get and never cleared.
     */
    private static BillingSession instance;

    /**
     * Shared 30-second limit for a connection attempt, a Request before its flow launches, and
     * each Approval attempt.
     */
    private static final long REQUEST_TIMEOUT_MS = 30_000;
    private static final long IDLE_TIMEOUT_MS = 60_000;
    /**
     * Indexed by Approval.retries, so an approval gets at most three delayed retries (1 s, 10 s,
     * 30 s) before it is deferred.
     */
    private static final long[] ACK_RETRY_MS = {1000, 10_000, 30_000};

    private final ClientFactory factory;
    private final Handler handler;
    /**
     * Product type mapped to registered ids; only purchases that contain one of these ids are
     * recognized, and entries are only ever added.
     */
    private final Map<String, Set<String>> products = new HashMap<>();
    /**
     * Ids marked consumable by purchase; a purchase that contains any of them is consumed rather
     * than acknowledged, and ids are never removed.
     */
    private final Set<String> consumables = new HashSet<>();
    /**
     * Tokens already settled on the current client; process skips them, and closeClient empties
     * the set.
     */
    private final Set<String> processedTokens = new HashSet<>();
    // approvals: 等待確認或消耗的交易
    // 以 token 為 key，一個 token 只保留一筆
    private final Map<String, Approval> approvals = new HashMap<>();
    /**
     * Requests still waiting for a result; Request.live treats membership here as the sign that a
     * request is still running.
     */
    private final List<Request> requests = new ArrayList<>();
    /**
     * Work queued while a connection attempt is running; connectionFinished drains it all at once.
     */
    private final List<ConnectionWork> waiting = new ArrayList<>();
    /**
     * Weak keys, so a stopped or leaked Activity is not held here; while the set is not empty,
     * closeIfIdle keeps the client.
     */
    private final Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * A single Runnable instance, so removeCallbacks can cancel the pending idle close.
     */
    private final Runnable idleClose = () -> closeIfIdle();
    // 目前進行中的購買流程
    private Request checkout;
    /**
     * Null whenever the connection has been closed; connect builds a new one on demand.
     */
    private BillingClient client;
    private PurchaseObserver observer;
    /**
     * Bumped by each connection attempt and by closeClient; connectionFinished drops any result
     * whose generation no longer matches.
     */
    private int generation;
    // 每換一個 BillingClient 就 +1，purchasesUpdated 靠它判斷舊 client 的遲到回呼。
    private int clientEpoch;
    /**
     * Bumped when a recognized purchase arrives; queries take a snapshot and run again if it
     * changes before their results come back.
     */
    private long purchaseRevision;
    /**
     * True from startConnection until connectionFinished; while it is set, new work only joins the
     * waiting list.
     */
    private boolean connecting;

    /**
     * Registers no lifecycle callbacks; only get does that, so an instance built here sees no
     * Activity start or stop.
     */
    public BillingSession(Handler handler, ClientFactory factory) {
        this.handler = handler;
        this.factory = factory;
    }

    // 取得全域單例，第一次呼叫時用 ApplicationContext 建立，主執行緒使用。
    // ActivityLifecycleCallbacks 由這裡負責綁定。
    public static synchronized BillingSession get(Context context) {
        if (instance == null) {
            // Keeps the Application rather than the caller's context, so the singleton never holds
            // an Activity.
            Application application = (Application) context.getApplicationContext();
            // Every client built by this factory enables pending one-time purchases and automatic
            // service reconnection.
            instance = new BillingSession(new Handler(Looper.getMainLooper()), listener ->
                    BillingClient.newBuilder(application)
                            .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                                    .enableOneTimeProducts()
                                    .build())
                            .enableAutoServiceReconnection()
                            .setListener(listener)
                            .build());
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Registers both sets under their billing types; registered ids are never removed.
     */
    public void configureProducts(Set<String> inAppIds, Set<String> subscriptionIds) {
        registerProducts(BillingClient.ProductType.INAPP, inAppIds);
        registerProducts(BillingClient.ProductType.SUBS, subscriptionIds);
    }

    public void registerProducts(String type, Set<String> ids) {
        // The copy is taken on the caller's thread, so the queued work does not see later changes
        // to the caller's set.
        Set<String> copy = new HashSet<>(ids);
        dispatch(() -> addProducts(type, copy));
    }

    private void setObserver(PurchaseObserver observer) {
        this.observer = observer;
    }

    private void addProducts(String type, Set<String> ids) {
        products.computeIfAbsent(type, key -> new HashSet<>()).addAll(ids);
    }

    /**
     * A plain single-type query; unlike queryEntitlement it does not clear entitlement queries
     * started by other activities.
     */
    public void query(Activity owner, String type, Set<String> ids, OnPurchasedCallBack callback) {
        query(owner, type, ids, callback, false);
    }

    // 同時查詢 inapp 和 subs，合併成一個結果回傳
    public void queryEntitlement(Activity owner, Set<String> inapp, Set<String> subs, OnPurchasedCallBack callback) {
        HashSet<String> inappCopy = new HashSet<>(inapp);
        HashSet<String> subsCopy = new HashSet<>(subs);
        dispatch(() -> {
            // When the owner is already finishing, nothing is started and the callback is never
            // called.
            if (!usable(owner)) return;
            // Clears entitlement queries from every Activity, not just this owner, so only the
            // latest call's callback can fire; earlier callbacks get no result.
            for (Request request : new ArrayList<>(requests))
                if (request.entitlementQuery) request.clear();
            // Joins the two typed results: a grant from either side is delivered at once as true.
            // Otherwise it waits for both. Example: INAPP returns false and SUBS fails with code
            // 6, so remaining drops 2→1→0, error is 6, and onFail(6) is called.
            OnPurchasedCallBack join = new OnPurchasedCallBack() {
                final WeakReference<Activity> activity = new WeakReference<>(owner);
                final long revision = purchaseRevision;
                int remaining = 2;
                boolean delivered;
                Integer error;

                @Override
                public void onPurchased(boolean granted) {
                    if (delivered) return;
                    // 任一查詢已確認有權益，另一份結果不會改變結果
                    if (granted) {
                        delivered = true;
                        callback.onPurchased(true);
                        return;
                    }
                    complete();
                }

                @Override
                public void onFail(int responseCode) {
                    if (delivered) return;
                    // Only the first failure code is kept; a later one from the other query is
                    // dropped.
                    if (error == null) error = responseCode;
                    complete();
                }

                private void complete() {
                    // Only the second of the two non-granting results goes past this point.
                    if (--remaining != 0) return;
                    delivered = true;
                    // 查詢期間有新購買進來，重新查一次
                    if (revision != purchaseRevision) {
                        Activity current = activity.get();
                        if (usable(current)) queryEntitlement(current, inappCopy, subsCopy, callback);
                        return;
                    }
                    if (error != null) callback.onFail(error);
                    else callback.onPurchased(false);
                }
            };
            // The two types differ, so the second query does not clear the first; both share join.
            // Since this runs on the handler thread, the inner dispatch runs at once.
            query(owner, BillingClient.ProductType.INAPP, inappCopy, join, true);
            query(owner, BillingClient.ProductType.SUBS, subsCopy, join, true);
        });
    }

    // 把查詢送進 BillingClient。Google 的非同步 callback 不一定在主執行緒，dispatch 統一導回。
    private void query(Activity owner, String type, Set<String> ids, OnPurchasedCallBack callback, boolean entitlementQuery) {
        // The copy is taken on the calling thread.
        Set<String> copy = new HashSet<>(ids);
        dispatch(() -> {
            if (!usable(owner)) return;
            // Registers the queried ids, so later purchases of them are recognized and approved.
            addProducts(type, copy);
            // 重複查同類型時，只保留最後一次 callback
            for (Request request : new ArrayList<>(requests))
                if (request.owner.get() == owner && request.queryCallback != null && request.type.equals(type))
                    request.clear();
            Request request = new Request(owner, type, copy, callback, null, entitlementQuery);
            // When the client is ready, runs queryConnected; a connection failure fails the
            // request with the connection's code.
            connect(new ConnectionWork(() -> queryConnected(request), request::fail));
        });
    }

    public void purchase(Activity owner, String type, String id, boolean consumable, OnPurchaseCallBack callback) {
        dispatch(() -> {
            if (!usable(owner)) return;
            // live() also clears a checkout whose Activity is gone, so a stale flow does not block
            // a new purchase.
            if (checkout != null && checkout.live()) {
                // 同時只允許一條購買流程
                callback.onFail(BillingClient.BillingResponseCode.ERROR);
                return;
            }
            products.computeIfAbsent(type, key -> new HashSet<>()).add(id);
            // The consumable flag is stored per id for good; every later purchase of this id is
            // consumed.
            if (consumable) consumables.add(id);
            // The new Request arms the 30-second timeout, which covers the connection and the
            // details lookup until loadProduct re-arms it.
            Request request = checkout = new Request(owner, type, Collections.singleton(id), null, callback, false);
            connect(new ConnectionWork(() -> loadProduct(request, id), request::fail));
        });
    }

    public void setPurchaseObserver(PurchaseObserver observer) {
        dispatch(() -> setObserver(observer));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both start and resume add the Activity and cancel any pending idle close.
        startedActivities.add(activity);
        handler.removeCallbacks(idleClose);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        startedActivities.add(activity);
        handler.removeCallbacks(idleClose);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Restarts the 60-second idle timer; closeIfIdle decides whether to close when it fires.
        startedActivities.remove(activity);
        scheduleClose();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    // Activity 銷毀時把它在途的查詢和購買清掉
    @Override
    public void onActivityDestroyed(Activity activity) {
        startedActivities.remove(activity);
        // Requests owned by the destroyed Activity are dropped without calling their callbacks.
        for (Request request : new ArrayList<>(requests))
            if (request.owner.get() == activity) request.clear();
        scheduleClose();
    }

    /**
     * These codes lead Approval.finish to retryLater; any other failure defers the approval.
     */
    private static boolean retryable(int responseCode) {
        return responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
                || responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
                || responseCode == BillingClient.BillingResponseCode.NETWORK_ERROR
                || responseCode == BillingClient.BillingResponseCode.ERROR;
    }

    /**
     * True only for a non-null Activity that is neither finishing nor destroyed.
     */
    private static boolean usable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    // setup 可能不會被觸發，
    //   連線等待有30秒 timeout 保底。
    private void connect(ConnectionWork work) {
        // Cancels a pending idle close so the client is not ended while this work runs.
        handler.removeCallbacks(idleClose);
        // Joins the attempt already running; the result arrives through connectionFinished.
        if (connecting) {
            waiting.add(work);
            return;
        }
        // A ready client runs the work at once, on this thread, before connect returns.
        if (client != null && client.isReady()) {
            work.ready.run();
            return;
        }
        waiting.add(work);
        connecting = true;
        // The attempt's generation is captured by the timeout and the setup callback, so only this
        // attempt's outcome counts.
        int currentGeneration = ++generation;
        // A client that exists but is not ready is reused and only restarted; a new client is
        // built only after closeClient has cleared it.
        if (client == null) {
            // The epoch captured here marks this client's purchase updates; once closeClient bumps
            // clientEpoch, they are ignored.
            int epoch = ++clientEpoch;
            client = factory.create((result, purchases) ->
                    dispatch(() -> handlePurchasesUpdated(epoch, result, purchases)));
        }
        // If setup has not finished within 30 seconds, every waiting work fails with
        // SERVICE_UNAVAILABLE.
        Runnable timeout = () -> connectionFinished(currentGeneration, BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
        handler.postDelayed(timeout, REQUEST_TIMEOUT_MS);
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                dispatch(() -> {
                    handler.removeCallbacks(timeout);
                    connectionFinished(currentGeneration, result.getResponseCode());
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    // 同一輪連線若已被換代或 timeout 結束，這裡用 generation 忽略遲到結果。
    private void connectionFinished(int expectedGeneration, int responseCode) {
        // The connecting check also drops a second outcome for the same generation, such as a
        // timeout that fires after setup.
        if (generation != expectedGeneration || !connecting) return;
        connecting = false;
        // Copied and cleared before running, because work may call connect again: after OK it runs
        // at once, and after a failure it starts a fresh attempt that adds to waiting.
        ArrayList<ConnectionWork> ready = new ArrayList<>(waiting);
        waiting.clear();
        // On failure the client is closed before the failure callbacks run, so any retry they
        // start builds a new client.
        if (responseCode != BillingClient.BillingResponseCode.OK) closeClient();
        for (ConnectionWork work : ready) {
            if (responseCode == BillingClient.BillingResponseCode.OK) work.ready.run();
            else work.failure.accept(responseCode);
        }
        // Starts the idle timer once the queued work has been handed off.
        scheduleClose();
    }

    private void closeClient() {
        // 換代，讓舊連線的遲到回呼失效
        generation++;
        clientEpoch++;
        if (client != null) client.endConnection();
        client = null;
        // 這代的交易確認記錄隨連線一起清掉
        processedTokens.clear();
    }

    /**
     * Cancels and re-posts, so there is at most one pending idle close and the 60 seconds restart
     * from now.
     */
    private void scheduleClose() {
        handler.removeCallbacks(idleClose);
        handler.postDelayed(idleClose, IDLE_TIMEOUT_MS);
    }

    private void closeIfIdle() {
        // A started Activity keeps the client without rescheduling; the next stop or destroy posts
        // the timer again.
        if (!startedActivities.isEmpty()) return;
        // 連線和確認都閒置時才收掉，否則稍後再檢查
        if (requests.isEmpty() && approvals.isEmpty() && !connecting) closeClient();
        else scheduleClose();
    }

    /**
     * The client is captured so that results arriving after it was replaced are ignored; the
     * request's own timeout then fails it.
     */
    private void queryConnected(Request request) {
        if (!request.live()) return;
        BillingClient current = client;
        // If a purchase update comes in while this query runs, the result may predate it, so the
        // query is run again.
        long revision = purchaseRevision;
        current.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(request.type).build(),
                (result, purchases) -> dispatch(() -> {
                    if (current == client && request.live()) {
                        if (revision != purchaseRevision) {
                            queryConnected(request);
                            return;
                        }
                        logPurchaseQuery(request.type, request.ids, result.getResponseCode(), purchases);
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            request.fail(result.getResponseCode());
                            return;
                        }
                        // Purchases are processed first, with the request type as a hint, so
                        // approvals start before the caller is told.
                        process(purchases, request.type);
                        boolean owned = hasPurchased(purchases, request.ids);
                        Log.d("BillingSession", "Purchases restored; type=" + request.type
                                + ", owned=" + owned);
                        // The callback is read before clear, because clear sets it to null.
                        OnPurchasedCallBack callback = request.queryCallback;
                        request.clear();
                        callback.onPurchased(owned);
                    }
                }));
    }

    /**
     * True when any purchase is in the PURCHASED state, has a non-empty token and shares at least
     * one product id with ids. Example: products [a, b] with ids {b} gives true; a PENDING
     * purchase never counts.
     */
    public static boolean hasPurchased(List<Purchase> purchases, Set<String> ids) {
        if (purchases == null) return false;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && !purchase.getPurchaseToken().isEmpty()
                    && !Collections.disjoint(purchase.getProducts(), ids)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the details of one product, then launches the purchase screen on the owner
     * Activity.
     */
    private void loadProduct(Request request, String id) {
        if (!request.live()) return;
        BillingClient current = client;
        current.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                        .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(id)
                                .setProductType(request.type)
                                .build()))
                        .build(),
                (result, detailsResult) -> dispatch(() -> {
                    if (current != client || !request.live()) return;
                    // Once fail has switched this checkout to restoring an owned item, a late
                    // details result is ignored.
                    if (request.restoringOwned) return;
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        request.fail(result.getResponseCode());
                        return;
                    }
                    ProductDetails selected = null;
                    // Picks the entry whose id and type both match; if none matches, the item is
                    // reported unavailable.
                    for (ProductDetails details : detailsResult.getProductDetailsList()) {
                        if (id.equals(details.getProductId()) && request.type.equals(details.getProductType())) {
                            selected = details;
                            break;
                        }
                    }
                    if (selected == null) {
                        request.fail(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                        return;
                    }
                    BillingFlowParams.ProductDetailsParams.Builder detailsParams =
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(selected);
                    if (BillingClient.ProductType.SUBS.equals(request.type)) {
                        List<ProductDetails.SubscriptionOfferDetails> offers =
                                selected.getSubscriptionOfferDetails();
                        if (offers == null || offers.isEmpty()) {
                            request.fail(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                            return;
                        }
                        // A subscription needs an offer token, and the first offer listed is
                        // always used.
                        detailsParams.setOfferToken(offers.get(0).getOfferToken());
                    }
                    Activity activity = request.owner.get();
                    // An Activity without window focus is reported as USER_CANCELED and no flow is
                    // launched.
                    if (!usable(activity) || !activity.hasWindowFocus()) {
                        request.fail(BillingClient.BillingResponseCode.USER_CANCELED);
                        return;
                    }
                    // 啟動購買流程前改用較長的 timeout。
                    request.armTimeout(10 * 60 * 1000L);
                    BillingResult launchResult = current.launchBillingFlow(activity,
                            BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(Collections.singletonList(detailsParams.build()))
                                    .build());
                    // A launch failure goes through fail, so ITEM_ALREADY_OWNED turns into a
                    // restore instead of an error.
                    if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        request.fail(launchResult.getResponseCode());
                    }
                }));
    }

    // 只處理目前這個 BillingClient 送來的更新
    private void handlePurchasesUpdated(int epoch, BillingResult result, List<Purchase> purchases) {
        // Updates from a closed client carry an old epoch and are dropped here.
        if (epoch == clientEpoch) purchasesUpdated(result, purchases);
    }

    private void purchasesUpdated(BillingResult result, List<Purchase> purchases) {
        Request request = checkout;
        // A non-OK update ends only the current checkout; ITEM_ALREADY_OWNED starts a restore
        // through fail.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            if (request != null) request.fail(result.getResponseCode());
            return;
        }
        // The revision is bumped once per batch, however many recognized purchases it holds.
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (recognized(purchase)) {
                    purchaseRevision++;
                    break;
                }
            }
        }
        // No type hint is given here, so approvalType works out each purchase's type from the
        // registered products.
        process(purchases, null);
        if (request == null || !request.live()) return;
        // With a null or empty list the flow still ends, and since hasPurchased is false the
        // caller gets onPending.
        if (purchases != null && !purchases.isEmpty()) {
            // 更新跟目前購買的商品無關就不結束購買流程
            boolean active = false;
            for (Purchase purchase : purchases)
                if (!Collections.disjoint(purchase.getProducts(), request.ids)) active = true;
            if (!active) return;
        }
        boolean purchased = hasPurchased(purchases, request.ids);
        OnPurchaseCallBack callback = request.purchaseCallback;
        // A matching PURCHASED item reports success; a match still pending reports onPending.
        if (purchased) {
            request.clear();
            callback.onPurchase(true);
        } else {
            request.clear();
            callback.onPending();
        }
    }

    /**
     * Starts one Approval for each recognized purchase token that is not yet settled, and settles
     * already acknowledged non-consumables at once.
     */
    private void process(List<Purchase> purchases, String typeHint) {
        if (purchases == null) return;
        for (Purchase purchase : purchases) {
            if (!recognized(purchase)) continue;
            // The observer fires before acknowledgment or consumption has finished.
            if (observer != null) observer.onPurchased();
            String token = purchase.getPurchaseToken();
            // A purchase is consumed when any of its products is registered as consumable, even if
            // it is already acknowledged.
            boolean consume = !Collections.disjoint(purchase.getProducts(), consumables);
            // Nothing is left to do for an acknowledged non-consumable: the token is recorded and
            // any approval still running for it is stopped.
            if (purchase.isAcknowledged() && !consume) {
                processedTokens.add(token);
                Approval approval = approvals.remove(token);
                if (approval != null) approval.cancel();
                continue;
            }
            // Skips tokens already settled or in progress, so at most one Approval exists per
            // token.
            if (processedTokens.contains(token) || approvals.containsKey(token)) continue;
            String type = approvalType(purchase, typeHint);
            // Ids are narrowed to those registered under the resolved type; with a null type the
            // set comes out empty.
            Set<String> ids = new HashSet<>(purchase.getProducts());
            ids.retainAll(products.getOrDefault(type, Collections.emptySet()));
            Approval approval = new Approval(token, consume, type, ids);
            approvals.put(token, approval);
            // The approval starts at once and stays in approvals until it completes or is
            // deferred.
            approval.send();
        }
    }

    /**
     * Returns the hint when the purchase matches products registered under it; otherwise the one
     * type among INAPP and SUBS that matches. Example: a product registered under INAPP only gives
     * INAPP, and one registered under both or neither gives null.
     */
    private String approvalType(Purchase purchase, String typeHint) {
        if (typeHint != null && !Collections.disjoint(purchase.getProducts(),
                products.getOrDefault(typeHint, Collections.emptySet())))
            return typeHint;
        String type = null;
        for (String candidate : new String[]{BillingClient.ProductType.INAPP,
                BillingClient.ProductType.SUBS}) {
            if (!Collections.disjoint(purchase.getProducts(),
                    products.getOrDefault(candidate, Collections.emptySet()))) {
                if (type != null) return null;
                type = candidate;
            }
        }
        return type;
    }

    /**
     * Recognized means PURCHASED, with a non-empty token, and containing at least one id
     * registered under any type.
     */
    private boolean recognized(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                || purchase.getPurchaseToken().isEmpty()) {
            return false;
        }
        for (Set<String> ids : products.values())
            if (!Collections.disjoint(purchase.getProducts(), ids)) return true;
        return false;
    }

    /**
     * Acknowledges or consumes one purchase token. Each send starts a numbered attempt, and
     * callbacks from older attempts are dropped through active.
     */
    public final class Approval {
        final String token;
        final String type;
        final Set<String> ids;
        final boolean consume;
        /**
         * A single instance, so cancel can remove a pending retry.
         */
        final Runnable retry = this::send;
        /**
         * Counts the delayed retries used and indexes ACK_RETRY_MS; it is never reset, and it also
         * limits the ownership check.
         */
        int retries;
        /**
         * Raised by each send and each endAttempt, so only the newest attempt's callbacks count.
         */
        int attempt;
        /**
         * While set, the next send queries purchases instead of acknowledging.
         */
        boolean checkingOwnership;
        Runnable timeout;

        public Approval(String token, boolean consume, String type, Set<String> ids) {
            this.token = token;
            this.consume = consume;
            this.type = type;
            this.ids = ids;
        }

        public void send() {
            // An approval that was replaced or removed from approvals does nothing.
            if (approvals.get(token) != this) return;
            int currentAttempt = ++attempt;
            connect(new ConnectionWork(() -> {
                // The connection may finish after this attempt was ended or replaced.
                if (!active(currentAttempt)) return;
                BillingClient current = client;
                // Each attempt gets a 30-second limit; it ends as SERVICE_UNAVAILABLE, which is
                // retryable.
                timeout = () -> finish(currentAttempt, BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
                handler.postDelayed(timeout, REQUEST_TIMEOUT_MS);
                if (checkingOwnership) {
                    current.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(),
                            (result, purchases) -> dispatch(() -> {
                                // A result from a replaced client is dropped; the attempt's
                                // timeout then ends it.
                                if (current != client) return;
                                ownershipResult(currentAttempt, result, purchases);
                            }));
                    return;
                }
                if (consume) {
                    current.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(),
                            (result, purchaseToken) -> dispatch(() -> {
                                if (current != client) return;
                                finish(currentAttempt, result.getResponseCode());
                            }));
                } else {
                    current.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(),
                            result -> dispatch(() -> {
                                if (current != client) return;
                                finish(currentAttempt, result.getResponseCode());
                            }));
                }
            }, code -> finish(currentAttempt, code)));
        }

        /**
         * Live only while this object is still the approval for its token and value is the newest
         * attempt number.
         */
        public boolean active(int value) {
            return approvals.get(token) == this && value == attempt;
        }

        /**
         * Removes the pending retry and timeout; the attempt number is left as it is.
         */
        public void cancel() {
            handler.removeCallbacks(retry);
            if (timeout != null) handler.removeCallbacks(timeout);
        }

        public void endAttempt() {
            // attempt 自加 1，讓舊 callback 進來時 active() 回傳 false 直接丟棄
            attempt++;
            if (timeout != null) handler.removeCallbacks(timeout);
        }

        /**
         * Records the token as settled and schedules the idle close, since this approval no longer
         * keeps the client open.
         */
        public void complete() {
            Log.d("BillingSession", "Purchase approval completed; consumed=" + consume);
            approvals.remove(token);
            processedTokens.add(token);
            cancel();
            scheduleClose();
        }

        /**
         * The token is not recorded, so the next query or update that holds this purchase starts a
         * new Approval.
         */
        public void defer(int code) {
            Log.w("BillingSession", "Purchase approval deferred to next restore; code=" + code);
            approvals.remove(token);
            cancel();
            scheduleClose();
        }

        /**
         * With retries at 0, 1 and 2 the delays are 1000, 10000 and 30000 ms; the fourth failure
         * defers.
         */
        public void retryLater(int code) {
            if (retries < ACK_RETRY_MS.length) {
                Log.w("BillingSession", "Purchase approval will retry; code=" + code);
                handler.postDelayed(retry, ACK_RETRY_MS[retries++]);
                return;
            }
            defer(code);
        }

        public void finish(int currentAttempt, int code) {
            // Ends the attempt first, so a late timeout or a duplicate callback for it is ignored.
            if (!active(currentAttempt)) return;
            endAttempt();
            if (code == BillingClient.BillingResponseCode.OK) {
                complete();
                return;
            }
            // 確認時回報未擁有，先查詢擁有狀態再決定。
            if (!consume && !checkingOwnership && type != null
                    && code == BillingClient.BillingResponseCode.ITEM_NOT_OWNED
                    && retries < ACK_RETRY_MS.length) {
                checkingOwnership = true;
                send();
                return;
            }
            if (retryable(code)) retryLater(code);
            else defer(code);
        }

        /**
         * Settles the approval from a purchase query: acknowledged means done, not yet
         * acknowledged means retry, and missing means defer.
         */
        public void ownershipResult(int currentAttempt, BillingResult result, List<Purchase> purchases) {
            if (!active(currentAttempt)) return;
            logPurchaseQuery(type, ids, result.getResponseCode(), purchases);
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                // A failed query goes through finish; with checkingOwnership still set, a
                // retryable code retries the query instead of the acknowledge.
                finish(currentAttempt, result.getResponseCode());
                return;
            }
            endAttempt();
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    // Only a PURCHASED entry with this exact token and a matching product counts.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                            || !token.equals(purchase.getPurchaseToken())
                            || Collections.disjoint(purchase.getProducts(), ids)) continue;
                    if (purchase.isAcknowledged()) complete();
                    else {
                        // The purchase is still owned but not acknowledged, so the flag is reset
                        // and the acknowledge is retried after the next delay.
                        checkingOwnership = false;
                        retryLater(BillingClient.BillingResponseCode.ITEM_NOT_OWNED);
                    }
                    return;
                }
            }
            // When no matching purchase is found, the approval waits for a later restore.
            defer(BillingClient.BillingResponseCode.ITEM_NOT_OWNED);
        }
    }

    /**
     * Logs the query outcome and each item's state; for tokens it logs only whether one is
     * present.
     */
    private static void logPurchaseQuery(String type, Set<String> ids, int responseCode, List<Purchase> purchases) {
        Log.i("BillingDiagnostics", "Query; type=" + type
                + ", responseCode=" + responseCode
                + ", count=" + (purchases == null ? "null" : purchases.size())
                + ", expected=" + ids);
        if (purchases == null) return;
        for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);
            int state = purchase.getPurchaseState();
            String stateName = state == Purchase.PurchaseState.PURCHASED
                    ? "PURCHASED"
                    : state == Purchase.PurchaseState.PENDING
                    ? "PENDING"
                    : "UNSPECIFIED";
            Log.i("BillingDiagnostics", "Item; type=" + type
                    + ", index=" + i
                    + ", products=" + purchase.getProducts()
                    + ", state=" + stateName + "(" + state + ")"
                    + ", acknowledged=" + purchase.isAcknowledged()
                    + ", productMatch=" + !Collections.disjoint(purchase.getProducts(), ids)
                    + ", tokenPresent=" + !purchase.getPurchaseToken().isEmpty());
        }
    }

    // 確保在 handler 的執行緒上執行
    private void dispatch(Runnable action) {
        // Runs inline when already on the handler's looper, so calls made from handler code take
        // effect before dispatch returns.
        if (Looper.myLooper() == handler.getLooper()) action.run();
        else handler.post(action);
    }

    // 代表一次查詢或購買，回呼存在這裡。Activity 銷毀時由 BillingSession 統一清掉。
    public final class Request {
        /**
         * Held weakly; once the Activity is collected, live() clears the request.
         */
        final WeakReference<Activity> owner;
        final String type;
        final Set<String> ids;
        final boolean entitlementQuery;
        /**
         * Callers set only one of the two callbacks; clear sets both to null, so a cleared request
         * never calls back.
         */
        OnPurchasedCallBack queryCallback;
        OnPurchaseCallBack purchaseCallback;
        /**
         * Set once an already-owned purchase has switched to a restore; it blocks a second restore
         * and late product details.
         */
        boolean restoringOwned;
        /**
         * When the timer fires, the request fails with SERVICE_UNAVAILABLE, which goes through the
         * same rules as any other failure.
         */
        final Runnable timeout = () -> fail(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);

        public Request(Activity owner, String type, Set<String> ids, OnPurchasedCallBack queryCallback, OnPurchaseCallBack purchaseCallback, boolean entitlementQuery) {
            this.owner = new WeakReference<>(owner);
            this.type = type;
            this.ids = ids;
            this.entitlementQuery = entitlementQuery;
            this.queryCallback = queryCallback;
            this.purchaseCallback = purchaseCallback;
            // Building a Request has side effects: it joins requests and arms the 30-second
            // timeout.
            requests.add(this);
            armTimeout(REQUEST_TIMEOUT_MS);
        }

        /**
         * Checking liveness can itself drop the request, without a callback, when its Activity is
         * no longer usable.
         */
        public boolean live() {
            if (!requests.contains(this)) return false;
            if (!usable(owner.get())) {
                clear();
                return false;
            }
            return true;
        }

        /**
         * Replaces any pending timeout, so only the latest delay counts.
         */
        public void armTimeout(long delay) {
            handler.removeCallbacks(timeout);
            handler.postDelayed(timeout, delay);
        }

        /**
         * Safe to call twice; it also releases checkout and schedules the idle close.
         */
        public void clear() {
            requests.remove(this);
            handler.removeCallbacks(timeout);
            if (checkout == this) checkout = null;
            queryCallback = null;
            purchaseCallback = null;
            scheduleClose();
        }

        public void fail(int code) {
            if (!live()) return;
            // ITEM_ALREADY_OWNED on a purchase switches to a restore once; a repeat while
            // restoring is ignored, and the new 30-second timeout ends the restore if it stalls.
            if (purchaseCallback != null && code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                if (restoringOwned) return;
                restoringOwned = true;
                armTimeout(REQUEST_TIMEOUT_MS);
                // 已擁有時改查詢既有購買來還原。
                connect(new ConnectionWork(() -> restoreOwnedCheckout(this), this::failFinal));
                return;
            }
            failFinal(code);
        }

        /**
         * Reads both callbacks before clear sets them to null, then reports the code to whichever
         * one was set.
         */
        public void failFinal(int code) {
            if (!live()) return;
            OnPurchasedCallBack query = queryCallback;
            OnPurchaseCallBack purchase = purchaseCallback;
            clear();
            if (query != null) query.onFail(code);
            if (purchase != null) purchase.onFail(code);
        }
    }

    /**
     * Settles a checkout the store reported as already owned: it queries purchases of the
     * request's type and reports success if a matching PURCHASED item is found.
     */
    private void restoreOwnedCheckout(Request request) {
        if (!request.live()) return;
        BillingClient current = client;
        current.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(request.type).build(),
                (result, purchases) -> dispatch(() -> {
                    if (current != client || !request.live()) return;
                    logPurchaseQuery(request.type, request.ids, result.getResponseCode(), purchases);
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        request.failFinal(result.getResponseCode());
                        return;
                    }
                    boolean owned = hasPurchased(purchases, request.ids);
                    // The revision is bumped before processing, so an entitlement query still
                    // running picks up the restored purchase.
                    if (owned) purchaseRevision++;
                    process(purchases, request.type);
                    if (!owned) {
                        // When nothing owned matches, the original ITEM_ALREADY_OWNED code is
                        // reported as final.
                        request.failFinal(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);
                        return;
                    }
                    OnPurchaseCallBack callback = request.purchaseCallback;
                    request.clear();
                    callback.onPurchase(true);
                }));
    }
}
