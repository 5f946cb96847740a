/*
 * Relays the full-screen lifecycle events of one request's ad to the main thread through
 * CloudRewardedAd._access$onMain. Each event becomes a RewardEventRunnable whose byte tag names
 * it: 3 for shown, 1 for failed to show, 2 for dismissed. Clicks, impressions, metadata changes
 * and paid events are ignored.
 */
package net.telrario.officereader.global;

import unnamed.AdValue;
import unnamed.RewardEventRunnable;
import com.google.android.gms.ads.AdError;
import unnamed.FullScreenAdEventCallback;

public final class CloudRewardedAd$Request$accept$1 implements FullScreenAdEventCallback {
    public final CloudRewardedAd.Request request;

    public CloudRewardedAd$Request$accept$1(CloudRewardedAd.Request request) {
        this.request = request;
    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdDismissedFullScreenContent() {
        CloudRewardedAd._access$onMain(CloudRewardedAd.INSTANCE, new RewardEventRunnable(this.request, (byte) 2));
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {

        // The AdError is not passed on; only the fact that showing failed reaches the request.
        CloudRewardedAd._access$onMain(CloudRewardedAd.INSTANCE, new RewardEventRunnable(this.request, (byte) 1));
    }

    @Override
    public void onAdImpression() {

    }

    @Override
    public void onAdMetadataChanged() {

    }

    @Override
    public void onAdPaid(AdValue adValue) {
    }

    @Override
    public void onAdShowedFullScreenContent() {
        CloudRewardedAd._access$onMain(CloudRewardedAd.INSTANCE, new RewardEventRunnable(this.request, (byte) 3));

    }
}
