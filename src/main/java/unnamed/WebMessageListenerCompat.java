// Registers an editor page's message channel with AndroidX WebKit, handing each message's text to a PostMessageListener.
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import androidx.webkit.WebViewCompat;

import java.util.Set;

public final class WebMessageListenerCompat {
    private WebMessageListenerCompat() {
    }

    /**
     * WebViewCompat delivers only messages from origins that match allowedOrigins. Only the
     * message data, the source origin and the main-frame flag reach the listener, the data wrapped
     * in a JsMessage with false; the view and reply proxy are not passed on.
     */
    public static void addWebMessageListener(WebView webView, String name, Set<String> allowedOrigins,
            PostMessageListener listener) {
        WebViewCompat.addWebMessageListener(webView, name, allowedOrigins,
                (view, message, sourceOrigin, isMainFrame, replyProxy) ->
                        listener.onPostMessage(new JsMessage(message.getData(), false), sourceOrigin, isMainFrame));
    }

    /**
     * Another name for addWebMessageListener.
     */
    public static void addListener(WebView webView, String name, Set<String> allowedOrigins, PostMessageListener listener) {
        addWebMessageListener(webView, name, allowedOrigins, listener);
    }

    /**
     * The name must be the one given when the listener was added.
     */
    public static void removeWebMessageListener(WebView webView, String name) {
        WebViewCompat.removeWebMessageListener(webView, name);
    }

    /**
     * Another name for removeWebMessageListener.
     */
    public static void removeListener(WebView webView, String name) {
        removeWebMessageListener(webView, name);
    }

    // The installed WebView package, or null when there is none.
    public static PackageInfo getWebViewProvider(Context context) {
        return WebViewCompat.getCurrentWebViewPackage(context);
    }
}
