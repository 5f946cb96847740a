package unnamed;

/** Answer of a purchase check: a billing response code on failure, else whether a product is owned. */
public interface PurchaseResultCallback {
    void onStateChanged(int state);

    void onPurchaseResult(boolean purchased);
}
