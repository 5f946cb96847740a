package unnamed;

import android.webkit.WebViewClient;

// A WebView client with the platform's default behaviour, set on a WebView that is being torn
// down so that no screen callback reaches the closing activity.
public final class EmptyWebViewClient extends WebViewClient {
    public final byte kind;

    public EmptyWebViewClient(byte kind) {
        this.kind = kind;
    }
}
