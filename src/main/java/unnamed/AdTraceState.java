// The state of one interstitial request that InterstitialAdTrace follows: loading, ready to
// show, showing, and done (loaded and failed, failed to show, or shown).
package unnamed;

public enum AdTraceState {
    LOADING, READY, SHOWING, DONE
}
