// Stand-in for the Play Billing library (not served): the outcome of consuming a purchase.
package com.android.billingclient.api;


public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
