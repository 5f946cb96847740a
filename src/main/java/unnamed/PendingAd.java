// The ad that AdRequestFactory.createAd builds before it loads; named only as a type.
package unnamed;

public class PendingAd {
}
