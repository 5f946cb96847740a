/*
 * Applies a purchase result to the activity's option service only when the result belongs to the
 * latest check. The generation captured at construction must still equal the activity's
 * purchaseStateGeneration.
 */
package net.telrario.officereader.ui.activities;

import unnamed.PurchaseResultCallback;

public final class PurchaseStateListener implements PurchaseResultCallback {

    public final BaseActivity activity;
    public final int generation;

    public PurchaseStateListener(BaseActivity activity, int generation) {
        this.activity = activity;
        this.generation = generation;
    }

    /**
     * Intermediate state changes are ignored; only the final result is applied.
     */
    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void onPurchaseResult(boolean purchased) {
        var hv = activity;
        // Ignore results from an older purchase check or a closing activity.
        if (generation != hv.purchaseStateGeneration || hv.isFinishing() || hv.isDestroyed()) {
            return;
        }
        hv.optionService.setPurchased(purchased);
    }
}
