/*
 * Reacts to full-screen ad events. On dismissal or a failed show it drops its reference to the ad,
 * and when the ad is shown it logs and stores the current time through OptionService as the ad
 * timestamp.
 */
package net.telrario.officereader.global;

import com.ralderen.utils.Logger;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import net.telrario.officereader.OfficeApp;
import net.telrario.officereader.services.OptionService;

public class AdFullScreenContentCallbackImpl extends FullScreenContentCallback {
    /**
     * Set once by the constructor and cleared to null by both end-of-ad callbacks.
     */
    private InterstitialAd interstitialAd;

    public AdFullScreenContentCallbackImpl(InterstitialAd ad) {
        this.interstitialAd = ad;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Called when ad is dismissed.
        this.interstitialAd = null;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        this.interstitialAd = null;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Called when ad is shown.
        Logger.info("---------------------------------------");
        Logger.info("The ad was shown.");
        Logger.info("---------------------------------------");

        // Stored in epoch milliseconds, the moment the ad appeared.
        OptionService
                .newInstance(OfficeApp.getApp())
                .setAdTimestamp(System.currentTimeMillis());
    }

}
