/*
 * Confines the ODS viewer WebView to its bundled page. Only index.html, grid.js and grid.css under
 * the ods_viewer asset folder load; any other request gets an empty text/plain response. Any other
 * page start is stopped with a load error, and every navigation is consumed. When index.html
 * finishes and the activity is active and has not failed, the client marks bridge init as started
 * and opens the sheet viewer.
 */
package unnamed;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewOdsActivity;

public final class ViewOdsWebViewClient extends WebViewClient {
	public final ViewOdsActivity activity;

	public ViewOdsWebViewClient(ViewOdsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		if ("file:///android_asset/ods_viewer/index.html".equals(url)) {
			final ViewOdsActivity activity = this.activity;
			if (activity.isActive()) {
				// A failure reported earlier in the load keeps the viewer from opening.
				if (activity.loadFailed) {
					return;
				}

				activity.bridgeInitStarted = true;
				activity.openSheetViewer();
			}
		}
	}

	@Override
	public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
		if ("file:///android_asset/ods_viewer/index.html".equals(url)) {
			return;
		}
		webView.stopLoading();
		activity.showLoadError(R.string.err_msg_load_file);
	}

	@Override
	public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
		// Errors on subresources are ignored; only main-frame failures are shown.
		if (webResourceRequest.isForMainFrame()) {
			activity.showLoadError(R.string.err_msg_load_file);
		}
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		String v = request.getUrl().toString();
		if (!"file:///android_asset/ods_viewer/index.html".equals(v) && !"file:///android_asset/ods_viewer/grid.js".equals(v) && !"file:///android_asset/ods_viewer/grid.css".equals(v)) {
			return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
		}
		// Null lets the WebView load the three allowed assets normally.
		return null;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		// Returning true cancels every navigation, so the page can never leave the viewer.
		return true;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return true;
	}
}
