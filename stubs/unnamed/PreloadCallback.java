// Stand-in for the ads SDK's preload callback (the SDK is not served): the events of one ad unit's preloading.
package unnamed;

public interface PreloadCallback {
    void onAdFailedToPreload(String adUnitId, AdPreloadError error);

    void onAdPreloaded(String adUnitId, PreloadedAdInfo preloaded);

    void onAdsExhausted(String adUnitId);
}
