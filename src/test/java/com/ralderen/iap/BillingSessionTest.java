/*
 * Checks BillingSession's entitlement query and its purchase flow, using billing clients that a
 * factory builds and answers delivered through a main-looper Handler. Each callback appends a
 * "name=value" string to results, so a single assertEquals checks both what was reported and the
 * order of the reports. After each call the tests drain the main looper, so posted answers arrive
 * before the check. With the client that storeless builds, entitlement is refused and a purchase
 * fails as unavailable. A test subclass reports one owned subscription to check when entitlement
 * is granted.
 */
package com.ralderen.iap;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** The purchase checks of BillingSession against the billing stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingSessionTest {

    /**
     * Callback outcomes in the order they arrive; the test's callbacks share this one list.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Entitlement callback for the query tests; a failure would be recorded as "fail=" followed by
     * the response code.
     */
    private final OnPurchasedCallBack entitlement = new OnPurchasedCallBack() {
        @Override
        public void onPurchased(boolean granted) {
            results.add("granted=" + granted);
        }

        @Override
        public void onFail(int responseCode) {
            results.add("fail=" + responseCode);
        }
    };

    private BillingSession session(BillingSession.ClientFactory factory) {
        // The session answers through a main-looper Handler, so the tests call idleMainLooper to
        // see the answers.
        return new BillingSession(new Handler(Looper.getMainLooper()), factory);
    }

    private static BillingSession.ClientFactory storeless() {
        // The factory receives the session's purchase listener and gives it to the builder; the
        // context passed is null.
        return listener -> BillingClient.newBuilder(null).setListener(listener).build();
    }

    @Test
    public void entitlementIsRefusedWhileBillingAnswersUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The expected result is exactly one callback, granted=false, with no failure before or
        // after it.
        session(storeless()).queryEntitlement(activity, Set.of("office_reader_plus"), Set.of("office_reader_subscription"), entitlement);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("granted=false"), results);
    }

    @Test
    public void purchaseOfAProductTheStoreDoesNotOfferFails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        session(storeless()).purchase(activity, BillingClient.ProductType.SUBS, "office_reader_subscription", false,
                new OnPurchaseCallBack() {
                    @Override
                    public void onPurchase(boolean purchased) {
                        results.add("purchased=" + purchased);
                    }

                    @Override
                    public void onFail(int responseCode) {
                        results.add("fail=" + responseCode);
                    }
                });
        ShadowLooper.idleMainLooper();
        // The failure carries the library's ITEM_UNAVAILABLE code, and no onPurchase report comes
        // before it.
        assertEquals(List.of("fail=" + BillingClient.BillingResponseCode.ITEM_UNAVAILABLE), results);
    }

    /** A store that owns one purchase: only tests set billing to paid. */
    private static final class OwnedPurchaseClient extends BillingClient.NoStoreClient {
        /**
         * The purchase that subscription queries return.
         */
        private final Purchase purchase;

        OwnedPurchaseClient(Purchase purchase) {
            this.purchase = purchase;
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
            // Only subscription queries see the purchase; queries for any other product type get
            // an empty list.
            List<Purchase> owned = params.getProductType().equals(BillingClient.ProductType.SUBS)
                    ? List.of(purchase) : Collections.emptyList();
            // The answer is posted to the main looper instead of being given within the call, so
            // it arrives only when the test idles that looper.
            new Handler(Looper.getMainLooper()).post(() ->
                    listener.onQueryPurchasesResponse(new BillingResult(BillingClient.BillingResponseCode.OK), owned));
        }
    }

    @Test
    public void entitlementIsGrantedOnlyForAnOwnedRegisteredProduct() throws JSONException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An owned purchase whose product id is in the subscription set passed to the query; its
        // signature is empty.
        Purchase owned = new Purchase("{\"productIds\":[\"office_reader_subscription\"],\"purchaseToken\":\"t1\","
                + "\"purchaseState\":0,\"acknowledged\":true}", "");
        session(listener -> new OwnedPurchaseClient(owned))
                .queryEntitlement(activity, Set.of("office_reader_plus"), Set.of("office_reader_subscription"), entitlement);
        ShadowLooper.idleMainLooper();
        // The same kind of purchase, but its product id is in neither set, so it must not grant.
        Purchase other = new Purchase("{\"productIds\":[\"another_product\"],\"purchaseToken\":\"t2\","
                + "\"purchaseState\":0,\"acknowledged\":true}", "");
        session(listener -> new OwnedPurchaseClient(other))
                .queryEntitlement(activity, Set.of("office_reader_plus"), Set.of("office_reader_subscription"), entitlement);
        ShadowLooper.idleMainLooper();
        // The first session granted and the second refused, each reporting once.
        assertEquals(List.of("granted=true", "granted=false"), results);
    }
}
