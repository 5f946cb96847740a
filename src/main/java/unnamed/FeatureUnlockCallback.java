package unnamed;

import net.telrario.officereader.ui.FeatureUnlockDialog;
import net.telrario.officereader.ui.activities.BaseViewerActivity;

// The two answers of a viewer's feature-unlock sheet. Kind 0 (watch the ad): the sheet waits for
// the interstitial, shown at once when one is ready, else requested. Kind 1 (sheet closed): the
// waiting request is dropped.
public final class FeatureUnlockCallback implements Runnable {
    public final BaseViewerActivity activity;
    public final FeatureUnlockDialog[] dialog;
    public final byte kind;

    public FeatureUnlockCallback(BaseViewerActivity activity, FeatureUnlockDialog[] dialog, byte kind) {
        this.activity = activity;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void run() {
        FeatureUnlockDialog current = dialog[0];
        if (kind == 1) {
            if (activity.pendingDialog == current) {
                activity.pendingDialog = null;
                activity.pendingInterstitial = false;
            }
            return;
        }
        if (current == null || activity.isFinishing() || activity.isDestroyed()) return;
        activity.pendingDialog = current;
        activity.pendingInterstitial = true;
        if (activity.adState == BaseViewerActivity.ViewerAdState.READY) {
            activity.showInterstitialForDialog(current);
        } else {
            activity.requestViewerInterstitialAd();
        }
    }
}
