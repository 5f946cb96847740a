/* A WebView provider feature that the served androidx.webkit does not list: supported when the installed provider reports its name. */
package unnamed;

import androidx.webkit.internal.WebViewGlueCommunicator;

import java.util.Arrays;

public final class WebViewFeatureFlags {
    public static final WebViewFeatureFlags ASYNC_START_UP_LOCATIONS = new WebViewFeatureFlags("ASYNC_WEBVIEW_STARTUP_ASYNC_STARTUP_LOCATIONS");
    public final String name;

    public WebViewFeatureFlags(String name) {
        this.name = name;
    }

    public boolean isSupported() {
        return Arrays.asList(WebViewGlueCommunicator.getFactory().getWebViewFeatures()).contains(name);
    }
}
