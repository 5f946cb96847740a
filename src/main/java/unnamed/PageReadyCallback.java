// The e-mail page's answer to "is the document parsed?": true enables the reading options, false asks again shortly.
package unnamed;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.ralderen.emlparser.EmlParsingModel;

import net.telrario.officereader.ui.activities.ViewEmailEmlActivity;

public final class PageReadyCallback implements ValueCallback<String> {
    public final PageLoadWebClient client;
    public final WebView webView;
    public final String url;
    public final EmlParsingModel model;

    public PageReadyCallback(PageLoadWebClient client, WebView webView, String url, EmlParsingModel model) {
        this.client = client;
        this.webView = webView;
        this.url = url;
        this.model = model;
    }

    @Override
    public void onReceiveValue(String value) {
        if (!client.isCurrentPage(webView, url, model)) return;
        ViewEmailEmlActivity host = (ViewEmailEmlActivity) client.host;
        host.navigationPending = false;
        if ("true".equals(value)) {
            host.updateToolbarState(true);
        } else {
            // Still parsing: the check runs again after 100 ms.
            webView.postDelayed(() -> client.revealPage(webView, url), 100L);
        }
    }
}
