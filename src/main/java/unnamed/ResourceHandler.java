/* Answers a WebView's request for a document resource by its relative path (a WebViewAssetLoader path handler). */
package unnamed;

import android.webkit.WebResourceResponse;

import androidx.webkit.WebViewAssetLoader;

public interface ResourceHandler extends WebViewAssetLoader.PathHandler {
    WebResourceResponse resolveAssetResponse(String path);

    @Override
    default WebResourceResponse handle(String path) {
        return resolveAssetResponse(path);
    }
}
