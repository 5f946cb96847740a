package unnamed;

/**
 * Declares two ways to build a PendingAd, one also taking slot and format.
 */
public interface AdRequestFactory {
    PendingAd createAd(AdRequestInfo adRequest, int adCount);

    PendingAd createAd(AdRequestInfo adRequest, dramerex.AdLoadParams adSlot, dramerex.h63 adFormat, int adCount);

}
