// Stand-in for the Google Mobile Ads SDK (not served): an interstitial ad. Every load gives a plain blank ad
// (BlankAd); showing it reports shown, and closing it dismissed, to the ad's FullScreenContentCallback.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.BlankAd;
import com.google.android.gms.ads.FullScreenContentCallback;

import java.util.function.Consumer;

public class InterstitialAd {
    private FullScreenContentCallback callback;

    /** Loads an ad; the loaded ad is handed over on the main thread. */
    public static void load(Context context, Consumer<InterstitialAd> onLoaded) {
        new Handler(Looper.getMainLooper()).post(() -> onLoaded.accept(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        BlankAd.show(activity, () -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
        }, () -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
