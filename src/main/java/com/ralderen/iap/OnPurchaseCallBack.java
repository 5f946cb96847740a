package com.ralderen.iap;

/** Result of a purchase flow started through BillingSession.purchase. */
public interface OnPurchaseCallBack {
    void onPurchase(boolean purchased);

    void onFail(int responseCode);

    /** The store accepted the order but has not completed it yet. */
    default void onPending() {
    }
}
