// The response info of a preloaded ad; named only as a type by AdController.
package unnamed;

public class PreloadedAd {
}
