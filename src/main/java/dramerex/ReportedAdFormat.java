/* The ad SDK's ad format as reported in its requests (AdFormatUtils.toAdFormat). */
package dramerex;

public enum ReportedAdFormat {
    FORMAT_UNKNOWN,
    FORMAT_APP_OPEN,
    FORMAT_BANNER,
    FORMAT_ICON,
    FORMAT_INTERSTITIAL,
    FORMAT_NATIVE,
    FORMAT_REWARDED,
    FORMAT_REWARDED_INTERSTITIAL,
    FORMAT_SQUEEZEBACK,
    FORMAT_SWIPEABLE_INTERSTITIAL
}
