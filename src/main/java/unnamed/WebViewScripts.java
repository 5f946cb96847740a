// WebViewHelper under the names the viewers call it by: scripts, loads, clients and liveness checks of a viewer's WebView.
package unnamed;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class WebViewScripts extends WebViewHelper {
    // The callers compare a string result with the plain word (HwpExportPreparation's "ready"); a
    // WebView hands it on JSON-encoded ("\"ready\""), so a string result is decoded first.
    public static void evaluate(WebView webView, String script, ValueCallback valueCallback) {
        evaluateJavascript(webView, script, valueCallback == null ? null
                : value -> valueCallback.onReceiveValue(decodeString(value)));
    }

    private static Object decodeString(Object value) {
        if (value instanceof String && ((String) value).startsWith("\"")) {
            try {
                return new org.json.JSONTokener((String) value).nextValue();
            } catch (org.json.JSONException e) {
                return value;
            }
        }
        return value;
    }

    public static void evaluateScript(WebView webView, String script, ValueCallback valueCallback) {
        evaluateJavascript(webView, script, valueCallback);
    }

    public static boolean isAvailable(WebView webView) {
        return isAlive(webView);
    }

    public static boolean isValid(WebView webView) {
        return isAlive(webView);
    }

    public static boolean isUsable(WebView webView) {
        return isAlive(webView);
    }

    public static boolean canRun(WebView webView) {
        return isAlive(webView);
    }

    public static boolean isReady(WebView webView) {
        return isAttached(webView);
    }

    public static boolean isCurrent(WebView webView, long viewerId) {
        return isCurrentViewer(webView, viewerId);
    }

    public static long getGeneration(WebView webView) {
        return getViewerId(webView);
    }

    // True for the viewer page's in-page link (its URL with a fragment) that the view's registered viewer keeps in place.
    public static boolean isShowingUrl(WebView webView, String url) {
        return isAlive(webView) && isInPageFragmentLink(webView, url);
    }

    // The URL, when the live view shows that page (the fragment aside); otherwise null.
    public static String pageUrl(WebView webView, String url) {
        if (!isAlive(webView) || url == null) {
            return null;
        }
        String shown = webView.getUrl();
        return shown != null && stripFragment(shown).equals(stripFragment(url)) ? url : null;
    }

    private static String stripFragment(String url) {
        int hash = url.indexOf('#');
        return hash < 0 ? url : url.substring(0, hash);
    }

    public static void load(WebView webView, String url) {
        loadUrl(webView, url);
    }

    public static void attach(WebView webView, WebViewClient client) {
        setClient(webView, client);
    }

    public static void setWebClient(WebView webView, WebViewClient client) {
        setClient(webView, client);
    }

    public static void setWebViewClient(WebView webView, WebViewClient client) {
        setClient(webView, client);
    }

    public static void setPageListener(WebView webView, WebViewClient client) {
        setClient(webView, client);
    }

    public static void setPageLoadListener(WebView webView, WebViewClient client) {
        setClient(webView, client);
    }

    public static void applyDefaultSettings(WebView webView, WebViewClient client) {
        configureWebView(webView, client);
    }

    public static void configure(WebView webView, WebViewClient client) {
        configureWebView(webView, client);
    }

    public static void prepare(WebView webView, WebViewClient client) {
        configureWebView(webView, client);
    }

    public static void configureSettings(WebView webView) {
        configureWebView(webView, null);
    }

    public static void applySettings(Context context, WebView webView) {
        applyForceDark(context, webView);
    }

    public static void configureForContext(Context context, WebView webView) {
        applyForceDark(context, webView);
    }

    public static void bindContext(Context context, WebView webView) {
        applyForceDark(context, webView);
    }

    public static void release(WebView webView, boolean clearCache) {
        destroy(webView, clearCache);
    }

    // Turning a viewer off for good (its activity is being destroyed) releases the view.
    public static void setActive(WebView webView, boolean active) {
        if (!active) {
            destroy(webView, false);
        }
    }
}
