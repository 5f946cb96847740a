// E-mail page reveal, step 2 (kind 0): applies the reading text style, then lets the reveal go on once the spacing is in.
package unnamed;

import android.webkit.WebView;

import com.ralderen.emlparser.EmlParsingModel;

import net.telrario.officereader.ui.activities.ViewEmailEmlActivity;

public final class DeferredPageLoad implements Runnable {
    public final PageLoadWebClient client;
    public final WebView webView;
    public final String url;
    public final EmlParsingModel model;
    public final byte kind;

    public DeferredPageLoad(PageLoadWebClient client, WebView webView, String url, EmlParsingModel model, byte kind) {
        this.client = client;
        this.webView = webView;
        this.url = url;
        this.model = model;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!client.isCurrentPage(webView, url, model)) return;
        ((ViewEmailEmlActivity) client.host).applyTextStyle(this);
    }

    /** The line spacing is applied: the initial scale is now settled and the page may be revealed. */
    public void onTextStyleApplied() {
        ViewEmailEmlActivity host = (ViewEmailEmlActivity) client.host;
        if (!client.isCurrentPage(webView, url, model)) return;
        host.initialScalePending = true;
        host.textZoomPending = false;
        client.revealPage(webView, url);
    }
}
