// Stand-in for the ads SDK's preloaded-ad info (the SDK is not served); no member of it is read.
package unnamed;

public final class PreloadedAdInfo {
}
