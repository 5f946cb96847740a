// Stand-in for the billing library's purchase as BillingManager reads it (not served).
package unnamed;

import org.json.JSONException;

import java.util.List;

public class Purchase extends com.android.billingclient.api.Purchase {
    public Purchase(String originalJson, String signature) throws JSONException {
        super(originalJson, signature);
    }

    public List<String> getProductIds() {
        return getProducts();
    }
}
