// Stand-in for the Play Billing library (not served): a store product. The stand-in store offers none.
package com.android.billingclient.api;

import java.util.List;

public abstract class ProductDetails {

    public abstract static class SubscriptionOfferDetails {
        public abstract String getOfferToken();
    }

    public abstract String getProductId();

    public abstract String getProductType();

    public abstract List<SubscriptionOfferDetails> getSubscriptionOfferDetails();
}
