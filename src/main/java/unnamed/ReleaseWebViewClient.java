package unnamed;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The client an editor's WebView gets while it is torn down: it loads nothing more (4 RTF editor, 5 CSV/TSV editor). */
public final class ReleaseWebViewClient extends WebViewClient {
    public final byte kind;

    public ReleaseWebViewClient(byte kind) {
        this.kind = kind;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return true;
    }
}
