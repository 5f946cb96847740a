/*
 * The tablet Markdown preview's WebViewClient hands every request to the renderer's resolveRequest
 * and reports load failures to the renderer's fail.
 */
package unnamed;

import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.telrario.officereader.ui.tablet.TabletMarkdownPreviewRenderer;

/** The tablet markdown preview's client (kind 1): serves only the renderer's own assets, opens no links, and fails the preview when its page can't load. */
public final class PreviewWebViewClient extends WebViewClient {
    public final byte kind;
    public final TabletMarkdownPreviewRenderer renderer;

    public PreviewWebViewClient(byte kind, TabletMarkdownPreviewRenderer renderer) {
        this.kind = kind;
        this.renderer = renderer;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The renderer's response is returned as is; a null answer lets WebView load the request
        // itself.
        return renderer.resolveRequest(request.getUrl(), request.getMethod());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true tells WebView the app handled the navigation, so a clicked link never
        // loads in the preview.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Subresource errors are ignored. Only a failing main-frame page fails the preview, and
        // the call is posted to the view's queue rather than made inside the callback.
        if (request.isForMainFrame()) {
            view.post(renderer::fail);
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // Returning true tells the system the app handled the loss of the render process, so the
        // app itself keeps running; the preview is failed because that WebView can no longer
        // render.
        renderer.fail();
        return true;
    }
}
