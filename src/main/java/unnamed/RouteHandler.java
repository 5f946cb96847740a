package unnamed;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import androidx.webkit.WebViewAssetLoader;

/**
 * A route bound to a host: serves https requests to that host whose path starts with the prefix,
 * handing the rest of the path to its handler (as WebViewAssetLoader's routes do).
 */
public final class RouteHandler {
    public final String host;
    public final String prefix;
    public final WebViewAssetLoader.PathHandler handler;

    public RouteHandler(String host, String prefix, WebViewAssetLoader.PathHandler handler) {
        if (prefix == null || prefix.isEmpty() || prefix.charAt(0) != '/'
                || prefix.charAt(prefix.length() - 1) != '/') {
            throw new IllegalArgumentException("A route prefix starts and ends with '/'");
        }
        this.host = host;
        this.prefix = prefix;
        this.handler = handler;
    }

    public boolean matches(Uri uri) {
        return uri != null
                && "https".equals(uri.getScheme())
                && host != null && host.equals(uri.getAuthority())
                && uri.getPath() != null
                && uri.getPath().startsWith(prefix);
    }

    /** The response for a matching request, or null when it does not match or nothing is there. */
    public WebResourceResponse handle(Uri uri) {
        if (!matches(uri) || handler == null) {
            return null;
        }
        return handler.handle(uri.getPath().substring(prefix.length()));
    }
}
