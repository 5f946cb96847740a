package unnamed;

import com.ralderen.iap.BillingSession;

/** Work that BillingManager runs once the billing connection is up, or its error code when it fails. */
public final class PendingCallback2 {
    public final Runnable onSuccess;
    public final BillingSession.Failure onError;

    public PendingCallback2(Runnable onSuccess, BillingSession.Failure onError) {
        this.onSuccess = onSuccess;
        this.onError = onError;
    }
}
