package unnamed;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/** The large-text editor's page: the code editor page (EditorWebBridge) in plain-text mode, its messages going to a Callback. */
public final class WebEditor implements EditorWebBridge.Listener {
    /** Receives the page's messages; onDismiss when the page can't be used any more. */
    public interface Callback {
        void onWebMessage(JSONObject message) throws JSONException;

        void onDismiss();
    }

    public final Callback callback;
    public final EditorWebBridge bridge;

    public WebEditor(WebView webView, int titleRes, int loadErrorRes, long maxMessageChars, Callback callback) {
        this.callback = callback;
        this.bridge = new EditorWebBridge(webView, titleRes, loadErrorRes, maxMessageChars, this);
    }

    public WebEditor init(boolean plainText) {
        bridge.setPlainText(plainText);
        return this;
    }

    public void evaluate(String command) {
        bridge.evaluate(command);
    }

    public JSONObject theme() throws JSONException {
        return bridge.themeOptions();
    }

    public void release(boolean keepView) {
        bridge.destroy(keepView);
    }

    public static String encodeArgs(JSONObject payload) {
        return EditorWebBridge.toJsLiteral(payload);
    }

    @Override
    public void onMessage(JSONObject message) throws JSONException {
        callback.onWebMessage(message);
    }

    @Override
    public void onUnavailable() {
        callback.onDismiss();
    }

    @Override
    public void onFailure() {
        callback.onDismiss();
    }
}
