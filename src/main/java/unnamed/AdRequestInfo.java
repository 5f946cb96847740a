// The ad request that AdRequestFactory.createAd reads; named only as a type.
package unnamed;

public class AdRequestInfo {
}
