/*
 * Contract for one ad object: building it from a configuration, reporting its size, price and load
 * data, attaching callbacks and releasing it.
 */
package unnamed;

public interface AdController {
   dramerex.SdkAdSize getAdSize();

   Object createAd(dramerex.AdConfiguration adConfig);

   dramerex.AdLoadParams getAdLoadInfo();

   int getAdCount();

   AdMediaContent getMediaContent();

   String getAdUnitId();

   PreloadedAd getResponseInfo();

   void setFullScreenCallback(FullScreenListener callback);

   double getPrice();

   void setAdCallback(PreloadedAd ad);

   void destroy();
}
