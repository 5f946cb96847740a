/*
 * Handles toolbar button clicks for two kinds of activity, choosing the behaviour by the action
 * byte fixed at construction. For the AD action the activity is cast to MainActivity and an
 * interstitial ad is shown if one is ready, with a toast when none is loaded or showing fails. Any
 * other action value casts the activity to ViewHwpActivity and shares its file.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.global.AdmobHelper;

import unnamed.ToastUtils;

public final class BaseToolbarClickListener implements View.OnClickListener {
    /**
     * This is the only action value with its own branch. Every other byte falls to the share
     * branch, which requires a ViewHwpActivity or the cast throws ClassCastException.
     */
    static final byte AD = 0;

    public final byte action;
    public final BaseActivity activity;

    public BaseToolbarClickListener(BaseActivity activity, byte action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case AD -> {
                MainActivity mainActivity = (MainActivity) activity;
                if (!AdmobHelper.isInterstitialAdReady()) {
                    ToastUtils.showMessage(
                            mainActivity.mContext,
                            mainActivity.mContext.getString(R.string.msg_ad_not_load),
                            false
                    );
                } else {
                    mainActivity.logEvent("APP_AD_OPEN");
                    // Readiness checked above can still fail when the ad is shown, so the return
                    // value is checked again and gives the same toast.
                    if (!AdmobHelper.showInterstitialAd(mainActivity)) {
                        ToastUtils.showMessage(
                                mainActivity.mContext,
                                mainActivity.mContext.getString(R.string.msg_ad_not_load),
                                false
                        );
                    } else {
                        // Runs only after the ad was actually shown.
                        mainActivity.updateRemoveAdsUi();
                    }
                }
            }
            default -> {
                ViewHwpActivity hwpActivity = (ViewHwpActivity) activity;
                // Sharing is skipped while the viewer cannot interact.
                if (hwpActivity.canInteract()) {
                    ShareItemExecutor.newInstance(hwpActivity, hwpActivity.filePath).execute();
                }
            }
        }
    }
}
