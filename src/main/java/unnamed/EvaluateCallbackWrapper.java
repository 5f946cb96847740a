/* Hands a script result on to its callback only while the WebView that ran it is alive. */
package unnamed;

import android.webkit.ValueCallback;
import android.webkit.WebView;

public final class EvaluateCallbackWrapper implements ValueCallback {
    public final byte kind;
    public final WebView webView;
    public final ValueCallback callback;

    public EvaluateCallbackWrapper(WebView webView, ValueCallback callback, byte kind) {
        this.kind = kind;
        this.webView = webView;
        this.callback = callback;
    }

    @Override
    public final void onReceiveValue(Object value) {
        if (WebViewHelper.isAlive(webView)) {
            callback.onReceiveValue(value);
        }
    }
}
