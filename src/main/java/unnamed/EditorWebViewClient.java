package unnamed;

import android.app.Activity;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;
import net.telrario.officereader.ui.activities.edit.EditHwpActivity;
import net.telrario.officereader.ui.activities.edit.EditIpynbActivity;
import net.telrario.officereader.ui.activities.edit.EditXsvActivity;

/**
 * The editors' WebView client: every request goes to the editor's own handler (its page, script
 * and assets), the page never navigates away, and a crashed renderer does not take the app down.
 */
public final class EditorWebViewClient extends WebViewClient {
    public final Activity editor;

    public EditorWebViewClient(Activity editor) {
        this.editor = editor;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (editor instanceof EditHtmlActivity) {
            return ((EditHtmlActivity) editor).interceptRequest(request.getUrl());
        } else if (editor instanceof EditXsvActivity) {
            return ((EditXsvActivity) editor).interceptEditorRequest(request.getUrl());
        } else if (editor instanceof EditHwpActivity) {
            return ((EditHwpActivity) editor).interceptRequest(request.getUrl());
        } else if (editor instanceof EditIpynbActivity) {
            return ((EditIpynbActivity) editor).buildScriptResponse(request.getUrl());
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return true;
    }

    /** The HTML editor keeps its unsaved text and notes the loss; the others close. */
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        if (editor instanceof EditHtmlActivity) {
            ((EditHtmlActivity) editor).rendererGone = true;
        } else if (!editor.isFinishing()) {
            editor.finish();
        }
        return true;
    }
}
