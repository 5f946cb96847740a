/* The ad SDK's ad format of a load request (shrunk names, by ordinal: unknown, app open, banner, icon,
   interstitial, native, rewarded, rewarded interstitial, squeezeback, swipeable interstitial). */
package dramerex;

public enum LoadAdFormat {
    a, b, c, d, e, f, g, h, i, j
}
