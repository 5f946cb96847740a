// A viewer's interstitial load result: applied only while its request id is the current one.
package unnamed;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.function.Consumer;

import net.telrario.officereader.ui.activities.BaseViewerActivity;
import net.telrario.officereader.ui.activities.BaseViewerActivity.ViewerAdState;

/**
 * Holds the request id it was created for, so it can tell whether its result is still wanted when
 * the load finishes with an interstitial or null.
 */
public final class AdLoadCallback implements Consumer<InterstitialAd> {
    public final BaseViewerActivity activity;
    public final int requestId;
    public final byte kind;

    public AdLoadCallback(BaseViewerActivity activity, int requestId, byte kind) {
        this.activity = activity;
        this.requestId = requestId;
        this.kind = kind;
    }

    @Override
    public void accept(InterstitialAd ad) {
        BaseViewerActivity a = activity;
        // A stale result is dropped without touching state: requestId 3 arriving after the counter
        // moved to 4 returns here, as does any result once the viewer is inactive.
        if (requestId != a.adRequestCounter || !a.isViewerActive()) return;
        // The request has finished either way, so its handle is cleared before the state is set.
        a.adRequest = null;
        // Null means the load failed, so a waiting dialog shows its error.
        if (ad == null) {
            a.adState = ViewerAdState.FAILED;
            a.showPendingDialogError();
            return;
        }
        a.adState = ViewerAdState.READY;
        // Without a waiting dialog or a resumed activity, the ad stays READY for later.
        if (a.pendingInterstitial && a.resumed) a.showInterstitialForDialog(a.pendingDialog);
    }
}
