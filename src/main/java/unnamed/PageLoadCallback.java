// Shows a loaded e-book page in its WebFragment's WebView, served from the book's folder so that relative images and styles
// resolve; a result of an older request, or one for a view that is gone, is dropped.
package unnamed;

import android.webkit.WebView;

import java.io.File;
import java.io.IOException;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.epub.EpubContentViewModel;
import net.telrario.officereader.ui.activities.epub.WebFragment;

public final class PageLoadCallback implements EpubContentViewModel.PageLoadCallback {
    public final WebFragment fragment;
    public final int requestId;
    public final String pageFile;

    public PageLoadCallback(WebFragment fragment, int requestId, String pageFile) {
        this.fragment = fragment;
        this.requestId = requestId;
        this.pageFile = pageFile;
    }

    @Override
    public void onLoaded(String content) {
        WebView webView = fragment.webView;
        if (requestId != fragment.contentVersionSeen || !WebViewHelper.isAlive(webView)) {
            return;
        }
        try {
            if (content == null || pageFile == null) {
                throw new IOException("EPUB page " + fragment.pageIndex + " could not be read");
            }
            EpubContentViewModel model = fragment.viewModel;
            DocumentWebHost host = WebViewHelper.attachFileViewer(webView, new File(model.getResourceRootPath()),
                    model.getResourceSource(), null, null);
            webView.loadDataWithBaseURL(host.getBaseUrl(new File(pageFile)), content, "text/html", "UTF-8", null);
            // Pending until the WebView reports the page at 100% (ViewerChromeClient tells the host once).
            fragment.contentReady = true;
        } catch (IOException | RuntimeException e) {
            ErrorLogger.log(e);
            SnackbarUtils.showMessage(webView, webView.getContext(), R.string.err_msg_open_failed);
        }
    }
}
