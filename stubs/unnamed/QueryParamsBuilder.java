// Stand-in for the billing library's purchase-query builder as BillingManager fills it (not served).
package unnamed;

import com.android.billingclient.api.QueryPurchasesParams;

public final class QueryParamsBuilder {
    public String productType;

    public QueryPurchasesParams build() {
        return QueryPurchasesParams.newBuilder().setProductType(productType).build();
    }
}
