/*
 * Forwards preload outcomes for one preloader slot to the main thread. Each event posts a runnable
 * to CloudRewardedAd.mainHandler carrying the preloader and index, so handling runs on that
 * handler's thread whatever thread reported it.
 */
package net.telrario.officereader.global;

import unnamed.DispatchTask3;
import unnamed.PreloadResultRunnable;

public final class CloudRewardedAd$PreloadCoordinator$ensureStarted$1 implements CloudRewardedAd.PreloadEvents {
    public final RewardedAdPreloader preloader;
    public final int index;

    public CloudRewardedAd$PreloadCoordinator$ensureStarted$1(RewardedAdPreloader rewardedAdPreloader, int i) {
        this.preloader = rewardedAdPreloader;
        this.index = i;

    }


    @Override
    public void onAvailable() {
        // The byte tells the runnable the outcome: 1 here for an available ad, 0 below for an
        // exhausted one.
        CloudRewardedAd.mainHandler.post(new PreloadResultRunnable(preloader, index, (byte) 1));
    }


    @Override
    public void onExhausted() {
        CloudRewardedAd.mainHandler.post(new PreloadResultRunnable(preloader, index, (byte) 0));
    }


    @Override
    public void onFailed(Object error) {
        CloudRewardedAd.mainHandler.post(new DispatchTask3(preloader, index, error, (byte) 1));
    }
}
