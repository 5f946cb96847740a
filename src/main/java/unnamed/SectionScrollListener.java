/*
 * Shared by two viewers: kind 0 treats the activity as the EPUB viewer and any other kind as the
 * MOBI viewer. Both branches apply the same checks to that viewer's own fields.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;

import net.telrario.officereader.ui.activities.BaseViewerActivity;
import net.telrario.officereader.ui.activities.ViewEpubActivity;
import net.telrario.officereader.ui.activities.ViewMobiActivity;

/**
 * {@link View.OnScrollChangeListener} for one rendered section: when the section's web view is the current one,
 * forwards the scroll delta to the reading chrome while the touch tracker follows that view, then updates the
 * progress and the reading scrollbar.
 */
public final class SectionScrollListener implements View.OnScrollChangeListener {

	public final byte kind;
	public final BaseViewerActivity activity;
	public final int sectionIndex;
	public final WebView webView;

	public SectionScrollListener(BaseViewerActivity activity, int sectionIndex, WebView webView, byte kind) {
		this.kind = kind;
		this.activity = activity;
		this.sectionIndex = sectionIndex;
		this.webView = webView;
	}

	@Override
	public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		switch (kind) {
			case 0:
				ViewEpubActivity epubActivity = (ViewEpubActivity) activity;
				// A view that is no longer the one mapped to this section, or a section that is
				// not current, is ignored entirely.
				if (epubActivity.webViewsBySection.get(sectionIndex) == webView && sectionIndex == epubActivity.currentSection) {
					// The chrome follows scrolls only for a rendered section whose view the
					// tracker targets while navigating and not loading. Progress and the scrollbar
					// update either way.
					if (epubActivity.renderedSections.contains(sectionIndex)) {
						TabletWebViewState touchTracker = epubActivity.touchHandler;
						if (touchTracker.navigating) {
							if (webView == touchTracker.target && !touchTracker.loading) {
								// Passes the vertical delta, for example 40 when scrollY moves
								// from 100 to 140.
								epubActivity.chrome.onScroll(scrollY - oldScrollY);
							}
						}
					}

					epubActivity.updateProgress();
					epubActivity.readingScrollbar.onSectionScrolled(webView, scrollX, scrollY, oldScrollX, oldScrollY);
				}
				break;
			default:
				ViewMobiActivity mobiActivity = (ViewMobiActivity) activity;
				// Here sectionIndex is used as the page index for the MOBI maps.
				int scrolledPage = sectionIndex;
				int currentPage = scrolledPage;
				if (mobiActivity.webViewsByPage.get(scrolledPage) == webView && currentPage == mobiActivity.currentPage) {
					if (mobiActivity.readyPages.contains(currentPage)) {
						TabletWebViewState touchTracker = mobiActivity.touchTracker;
						if (touchTracker.navigating) {
							if (webView == touchTracker.target && !touchTracker.loading) {
								mobiActivity.readingChrome.onScroll(scrollY - oldScrollY);
							}
						}
					}

					mobiActivity.updateProgress();
					mobiActivity.readingScrollbar.onSectionScrolled(webView, scrollX, scrollY, oldScrollX, oldScrollY);
				}
		}
	}
}
