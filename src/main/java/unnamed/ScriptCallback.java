package unnamed;

import android.app.Activity;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * Result of a viewer's reading-style or spacing script: once the page has answered, the follow-up
 * runs if the activity is still open and the WebView is still alive (kinds 1 e-mail, 3 HTML, 4 and
 * 5 MathML).
 */
public final class ScriptCallback implements ValueCallback<String> {
    public final Activity activity;
    public final WebView webView;
    public final Runnable followUp;
    public final byte kind;

    public ScriptCallback(Activity activity, WebView webView, Runnable followUp, byte kind) {
        this.activity = activity;
        this.webView = webView;
        this.followUp = followUp;
        this.kind = kind;
    }

    public ScriptCallback(Activity activity, Runnable followUp, WebView webView, byte kind) {
        this(activity, webView, followUp, kind);
    }

    @Override
    public void onReceiveValue(String value) {
        if (followUp != null && !activity.isFinishing() && !activity.isDestroyed() && WebViewHelper.isAlive(webView)) {
            followUp.run();
        }
    }
}
