// Stand-in for the Google Mobile Ads SDK (not served): an interstitial ad. The stand-in loads no ad, so no instance
// is ever made and the app keeps its "ad not loaded" path.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;

public abstract class InterstitialAd {
    public abstract void show(Activity activity);
}
