// One event of a rewarded ad for its offer, run on the main thread: 1 failed to show, 2 dismissed, 3 shown, 4 reward earned.
package unnamed;

import net.telrario.officereader.global.CloudRewardedAd;

public final class RewardEventRunnable implements Runnable {
    public final CloudRewardedAd.Request request;
    public final byte kind;

    public RewardEventRunnable(CloudRewardedAd.Request request, byte kind) {
        this.request = request;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                request.finish(false, CloudRewardedAd.Failure.NOT_READY, null);
                break;
            case 2:
                // Dismissed before the reward: the offer ends unrewarded (after it, finish does nothing).
                request.finish(false, null, null);
                break;
            case 3:
                // Shown: the ad is on screen, so the offer no longer times out.
                if (request.timeoutTask != null) CloudRewardedAd.mainHandler.removeCallbacks(request.timeoutTask);
                break;
            default:
                request.finish(true, null, null);
                break;
        }
    }
}
