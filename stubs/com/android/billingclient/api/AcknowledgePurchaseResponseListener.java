// Stand-in for the Play Billing library (not served): the outcome of acknowledging a purchase.
package com.android.billingclient.api;


public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
