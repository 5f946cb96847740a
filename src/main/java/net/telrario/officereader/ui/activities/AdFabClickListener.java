/*
 * Handles the home screen's ad button. It checks that an interstitial is ready, records the time
 * and an event, and then tries to show the ad; on success it updates the remove-ads UI.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.global.AdmobHelper;

import unnamed.ToastHelper;

// The home ad button: shows the loaded interstitial, or says that no ad is loaded.
public final class AdFabClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final byte kind;

    public AdFabClickListener(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (!AdmobHelper.isInterstitialAdReady()) {
            ToastHelper.show(activity, R.string.msg_ad_not_load);
            return;
        }
        // The timestamp and event are recorded before showing, so they are kept even when showing
        // the ad then fails.
        activity.optionService.setAdTimestamp(System.currentTimeMillis());
        activity.logEvent("APP_AD_OPEN");
        if (!AdmobHelper.showInterstitialAd(activity)) {
            ToastHelper.show(activity, R.string.msg_ad_not_load);
            return;
        }
        activity.updateRemoveAdsUi();
    }
}
