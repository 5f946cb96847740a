/*
 * Completion callback for a web-view thumbnail task, with mode 0 casting the activity to
 * ViewEpubActivity and any other mode to ViewMobiActivity. In both cases it clears the task
 * reference and the scheduled flag, so another task can be scheduled. It then retries the
 * thumbnail for the same page and web view unless the task was canceled or the activity is being
 * torn down.
 */
package net.telrario.officereader.ui.activities;

import android.webkit.WebView;

import net.telrario.officereader.tasks.CreateWebViewThumbnailTask;

public final class WebViewThumbnailListener implements CreateWebViewThumbnailTask.CompletionListener {
	public final BaseViewerActivity activity;
	public final WebView webView;
	public final int pageIndex;
	public final byte mode;

	public WebViewThumbnailListener(BaseViewerActivity activity, int pageIndex, WebView webView, byte mode) {
		this.mode = mode;
		this.activity = activity;
		this.pageIndex = pageIndex;
		this.webView = webView;
	}

	@Override
	public final void onComplete(boolean canceled) {
		byte mode = this.mode;
		WebView webView = this.webView;
		int pageIndex = this.pageIndex;
		BaseViewerActivity activity = this.activity;
		switch (mode) {
			case 0: {
				ViewEpubActivity epubActivity = (ViewEpubActivity)activity;
				epubActivity.createWebViewThumbnailTask = null;
				epubActivity.thumbnailScheduled = false;
				if (!canceled && !epubActivity.destroying) {
					epubActivity.retryThumbnail(pageIndex, webView);
				}
				break;
			}
			default: {
				ViewMobiActivity mobiActivity = (ViewMobiActivity)activity;
				mobiActivity.createWebViewThumbnailTask = null;
				mobiActivity.thumbnailScheduled = false;
				if (!canceled && !mobiActivity.destroyed) {
					mobiActivity.retryThumbnail(pageIndex, webView);
				}
				break;
			}
		}
	}
}
