// The ad SDK's ad size; named only as a type by AdController, AdLoaderImpl and BannerAdLoader.
package dramerex;

public class SdkAdSize {
}
