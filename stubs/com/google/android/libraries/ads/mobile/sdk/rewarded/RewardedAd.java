// Stand-in for the mobile ads SDK's rewarded ads (not served). Preloading an ad unit makes a plain blank ad
// (BlankAd) available, reported to the unit's PreloadCallback; each poll takes one. Showing it reports shown, and
// closing it the reward that the preload names (its name as the type, amount 1), then dismissed.
package com.google.android.libraries.ads.mobile.sdk.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.BlankAd;

import java.util.HashMap;
import java.util.Map;

import unnamed.OnUserEarnedRewardListener;
import unnamed.PreloadCallback;
import unnamed.RewardItem;
import unnamed.PreloadedAdInfo;
import unnamed.FullScreenAdEventCallback;

public final class RewardedAd {
    private static final Map<String, String> rewardTypes = new HashMap<>();
    private final RewardItem reward;
    private FullScreenAdEventCallback events;

    private RewardedAd(RewardItem reward) {
        this.reward = reward;
    }

    public static void preload(String name, String adUnitId, int bufferSize, PreloadCallback callback) {
        synchronized (rewardTypes) {
            rewardTypes.put(adUnitId, name);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdPreloaded(adUnitId, new PreloadedAdInfo()));
    }

    /** One preloaded ad of the unit, or null when the unit was never preloaded. */
    public static RewardedAd poll(String adUnitId) {
        String type;
        synchronized (rewardTypes) {
            type = rewardTypes.get(adUnitId);
        }
        return type == null ? null : new RewardedAd(new RewardItem(type, 1));
    }

    public void setAdEventCallback(FullScreenAdEventCallback events) {
        this.events = events;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        BlankAd.show(activity, () -> {
            if (events != null) events.onAdShowedFullScreenContent();
        }, () -> {
            listener.onUserEarnedReward(reward);
            if (events != null) events.onAdDismissedFullScreenContent();
        });
    }
}
