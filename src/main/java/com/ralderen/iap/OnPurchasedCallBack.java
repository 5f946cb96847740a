package com.ralderen.iap;

/** Result of an entitlement query: whether any of the queried products is owned. */
public interface OnPurchasedCallBack {
    void onPurchased(boolean granted);

    void onFail(int responseCode);
}
