// Stand-in for the ads SDK's preload failure (the SDK is not served): it carries the load error, which getLoadError() hands on.
package unnamed;

public final class AdPreloadError {
    public final Object loadError;

    public AdPreloadError(Object loadError) {
        this.loadError = loadError;
    }

    public final Object getLoadError() {
        return loadError;
    }
}
