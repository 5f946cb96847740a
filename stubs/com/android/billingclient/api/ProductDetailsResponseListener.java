// Stand-in for the Play Billing library (not served): the products a details query found.
package com.android.billingclient.api;


public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult productDetailsResult);
}
