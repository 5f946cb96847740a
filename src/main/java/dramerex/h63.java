// The ad SDK's ad format (shrunk name) that AdRequestFactory.createAd takes; named only as a type.
package dramerex;

public class h63 {
}
