package unnamed;

import android.util.Log;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.function.Consumer;

// Outcome of a screen's interstitial preload; the ad itself stays with AdmobHelper, which the
// ad menu item reads when tapped, so only the outcome is noted here.
public final class AdLoadListener implements Consumer<InterstitialAd> {
    public final byte kind;

    public AdLoadListener(byte kind) {
        this.kind = kind;
    }

    @Override
    public void accept(InterstitialAd ad) {
        Log.d("AdLoadListener", ad != null ? "interstitial ready" : "no interstitial");
    }
}
