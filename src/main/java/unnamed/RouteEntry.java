package unnamed;

import androidx.webkit.WebViewAssetLoader;

/** One route of a preview's local resource server: a path prefix and what serves paths under it. */
public final class RouteEntry {
    public final String prefix;
    public final WebViewAssetLoader.PathHandler handler;

    public RouteEntry(String prefix, WebViewAssetLoader.PathHandler handler) {
        this.prefix = prefix;
        this.handler = handler;
    }
}
