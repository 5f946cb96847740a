/* Runs a script in a viewer's WebView while it is alive; the callback gets the result. */
package unnamed;

import android.webkit.ValueCallback;
import android.webkit.WebView;

public abstract class JsEvaluator {
    public static void evaluate(WebView webView, String script, ValueCallback callback) {
        WebViewHelper.evaluateJavascript(webView, script, callback);
    }
}
