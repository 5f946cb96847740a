/*
 * A web view client for the RTF editor. It routes every resource request through the activity and
 * blocks every page navigation. When the renderer process dies, it resets the editor state, saves
 * the draft and tears down the web view.
 */
package unnamed;

import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.edit.EditRtfActivity;

public final class ReaderWebViewClient extends WebViewClient {
   public final EditRtfActivity rtfActivity;

   public ReaderWebViewClient(EditRtfActivity rtfActivity) {
      this.rtfActivity = rtfActivity;
   }

   @Override
   public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      return this.rtfActivity.interceptRequest(request.getUrl());
   }

   @Override
   public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      try {
         // Any runtime exception from parsing or intercepting the URL becomes the activity's empty
         // response.
         return rtfActivity.interceptRequest(Uri.parse(url));
      } catch (RuntimeException e) {
         return EditRtfActivity.emptyResponse();
      }
   }

   @Override
   public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      // Returning true tells the web view that the app has handled the URL, so no link can
      // navigate away from the editor.
      return true;
   }

   @Override
   public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      return true;
   }

   @Override
   public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
      // The editor becomes read-only, and every pending flush or snapshot is cleared along with
      // its timeout, so no callback waits on the dead renderer.
      this.rtfActivity.readOnly = true;
      this.rtfActivity.editorLoaded = false;
      this.rtfActivity.pendingFlushId = 0;
      this.rtfActivity.pendingSnapshotCallback = null;
      this.rtfActivity.flushPending = false;
      this.rtfActivity.viewModel.setUiFlushPending(false);
      this.rtfActivity.mainHandler.removeCallbacks(this.rtfActivity.snapshotTimeoutTask);
      this.rtfActivity.viewModel.persistDraft();
      this.rtfActivity.destroyWebView();
      if (!this.rtfActivity.destroyed) {
         this.rtfActivity.refreshUi();
         this.rtfActivity.showErrorDialog(R.string.msg_webview_renderer_closed, null);
      }

      // Returning true marks the crash as handled, so the app process is not killed along with the
      // renderer.
      return true;
   }
}
