// Stand-in for the ads SDK's preload failure (the SDK is not served): it carries the load error, which b() hands on.
package unnamed;

public final class AdPreloadError {
    public final Object loadError;

    public AdPreloadError(Object loadError) {
        this.loadError = loadError;
    }

    public final Object b() {
        return loadError;
    }
}
