package unnamed;

/** Told when a purchase completes (onPurchased) or ends without one (onDefault). */
public interface PurchaseListener {
    void onPurchased();

    void onDefault();
}
