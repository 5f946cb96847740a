package unnamed;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Serves a preview WebView's local resources: the first route that can answer a URL does. */
public final class ResourceRouter {
    public final List<RouteHandler> routes;

    public ResourceRouter(List<RouteHandler> routes) {
        this.routes = routes == null
                ? Collections.<RouteHandler>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(routes));
    }

    /** The response for the URL, or null when no route answers it. */
    public WebResourceResponse resolve(Uri uri) {
        for (RouteHandler route : routes) {
            WebResourceResponse response = route.handle(uri);
            if (response != null) {
                return response;
            }
        }
        return null;
    }

    public WebResourceResponse shouldInterceptRequest(Uri uri) {
        return resolve(uri);
    }
}
