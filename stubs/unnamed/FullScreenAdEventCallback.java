// The events of a shown full-screen ad (the ads SDK's callback, which the app implements; the stand-in SDK shows a blank ad and reports through it).
package unnamed;

import com.google.android.gms.ads.AdError;

public interface FullScreenAdEventCallback {
    void onAdClicked();

    void onAdDismissedFullScreenContent();

    void onAdFailedToShowFullScreenContent(AdError error);

    void onAdImpression();

    void onAdMetadataChanged();

    void onAdPaid(AdValue adValue);

    void onAdShowedFullScreenContent();
}
