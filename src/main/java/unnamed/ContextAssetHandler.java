package unnamed;

import android.content.Context;
import android.webkit.WebResourceResponse;

import androidx.annotation.NonNull;
import androidx.webkit.WebViewAssetLoader;

/** Serves the app's assets to a preview page under a route ("/assets/…"). */
public final class ContextAssetHandler implements WebViewAssetLoader.PathHandler {
    private final WebViewAssetLoader.AssetsPathHandler assets;

    public ContextAssetHandler(Context context) {
        this.assets = new WebViewAssetLoader.AssetsPathHandler(context);
    }

    @Override
    public WebResourceResponse handle(@NonNull String path) {
        return assets.handle(path);
    }
}
