/*
 * Adapts the SDK's PreloadCallback to PreloadEvents. A preloaded ad calls onAvailable, exhaustion
 * calls onExhausted, and a failure calls onFailed. The string argument of every callback is
 * ignored.
 */
package net.telrario.officereader.global;

import unnamed.PreloadCallback;
import unnamed.AdPreloadError;
import unnamed.PreloadedAdInfo;

public final class CloudRewardedAd$sdk$1$startPreloading$1 implements PreloadCallback {
    public final CloudRewardedAd.PreloadEvents events;

    public CloudRewardedAd$sdk$1$startPreloading$1(CloudRewardedAd.PreloadEvents preloadEvents) {
        this.events = preloadEvents;

    }

    @Override
    public void onAdFailedToPreload(String str, AdPreloadError error) {
        // Only the load error taken from the AdPreloadError is passed along.
        this.events.onFailed(error.getLoadError());

    }

    @Override
    public void onAdPreloaded(String str, PreloadedAdInfo preloaded) {
        this.events.onAvailable();

    }

    @Override
    public void onAdsExhausted(String str) {
        this.events.onExhausted();

    }
}
