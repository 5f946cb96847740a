// The ad SDK's ad size (shrunk name); named only as a type by AdController, AdLoaderImpl and BannerAdLoader.
package dramerex;

public class SdkAdSize {
}
