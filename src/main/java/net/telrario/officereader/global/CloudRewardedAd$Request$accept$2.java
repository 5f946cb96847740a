/*
 * Forwards the earned-reward callback for one request to the main thread as a RewardEventRunnable
 * tagged 4.
 */
package net.telrario.officereader.global;

import unnamed.OnUserEarnedRewardListener;
import unnamed.RewardEventRunnable;
import unnamed.RewardItem;

public final class CloudRewardedAd$Request$accept$2 implements OnUserEarnedRewardListener {
    public final CloudRewardedAd.Request request;

    public CloudRewardedAd$Request$accept$2(CloudRewardedAd.Request request) {
        this.request = request;
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        // The RewardItem is dropped, so its type and amount do not reach the request.
        CloudRewardedAd._access$onMain(CloudRewardedAd.INSTANCE, new RewardEventRunnable(this.request, (byte) 4));

    }
}
