// The XDW viewer's WebView client (kind 14): serves the bundled viewer's requests, keeps it on its own page,
// and turns a lost renderer into a load failure.
package unnamed;

import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.telrario.officereader.ui.activities.ViewXdwActivity;

public final class ViewerWebClient extends WebViewClient {
    public final byte kind;
    public final ViewXdwActivity activity;

    public ViewerWebClient(byte kind, ViewXdwActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return WebViewHelper.interceptRequest(view, request.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Boolean override = WebViewHelper.shouldOverrideNavigation(view, request.getUrl());
        return override == null || override;
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        activity.showLoadFailure("INVALID_FILE");
        return true;
    }
}
