package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.github.barteksc.pdfviewer.PDFView;

import java.util.List;

import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.edit.EditPdfActivity;

/** The PDF viewer's listener for search results, scrolling, taps, the first render and the editor's result. */
public final class ViewerListener implements PDFView.OnSearchResultsChangedListener, PDFView.OnPageScrollListener,
        PDFView.OnTapListener, PDFView.OnRenderListener, PDFView.OnScrollGestureListener, ActivityResultCallback<Object> {
    private static final long INDICATOR_HIDE_DELAY = 1500L;
    public final ViewPdfActivity activity;

    public ViewerListener(ViewPdfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearchResultsChanged(int count, boolean finished) {
        if (activity.viewBinding == null || !activity.viewBinding.pdfView.w) return;
        if (count == 0) {
            if (finished) activity.viewBinding.appbar.searchview.setSearchCount("0 / 0");
            else activity.viewBinding.appbar.searchview.resetSearchCount();
            return;
        }
        // Once the search has finished with nothing selected, the first hit on the page in view is selected.
        if (activity.searchResultIndex < 0 && finished) {
            List<SearchResult> results = activity.viewBinding.pdfView.getSearchResultsSnapshot();
            int currentPage = activity.viewBinding.pdfView.getCurrentPage();
            for (int k = 0; k < results.size(); k++) {
                if (results.get(k).page == currentPage) {
                    activity.searchResultIndex = k;
                    activity.showSearchResult(results, false);
                    return;
                }
            }
            activity.updateSearchCount(results.size());
            return;
        }
        if (activity.searchResultIndex >= count) activity.searchResultIndex = count - 1;
        activity.updateSearchCount(count);
    }

    @Override
    public void onPageScrolled(int page, float positionOffset) {
        PDFView pdfView = activity.viewBinding.pdfView;
        activity.updatePageIndicator(page, pdfView.getPageCount());
        // With the bars hidden the page indicator shows briefly while scrolling.
        if (!activity.systemUiVisible) {
            TextView indicator = activity.viewBinding.pdfPageIndicator;
            indicator.removeCallbacks(activity.hideIndicatorRunnable);
            activity.pageIndicatorShown = true;
            indicator.setVisibility(View.VISIBLE);
            indicator.postDelayed(activity.hideIndicatorRunnable, INDICATOR_HIDE_DELAY);
        }
    }

    @Override
    public boolean onTap(MotionEvent e) {
        // Taps fall through to the view's click listener, which shows or hides the bars.
        return false;
    }

    @Override
    public void onInitiallyRendered(int pageCount) {
        activity.showLoadingView(false);
    }

    @Override
    public void onScrollGesture(float dx, float dy) {
        // Scrolling forward hides the bars and back shows them, when the viewer's automatic chrome allows it.
        float delta = activity.isVerticalScroll() ? dy : dx;
        if (delta != 0) activity.notifyChromeVisibility(delta < 0);
    }

    @Override
    public void onActivityResult(Object value) {
        ActivityResult result = (ActivityResult) value;
        Intent data = result.getData();
        // Only a saved original is reopened, at the place the editor was started from.
        if (result.getResultCode() != Activity.RESULT_OK || data == null
                || !data.getBooleanExtra(EditPdfActivity.EXTRA_ORIGINAL_SAVED, false)) {
            activity.editorReturnState = null;
            return;
        }
        String path = data.getStringExtra("filePath");
        activity.editorReloadPending = true;
        activity.onDocumentResolved(new Pair<>(data.getData(), path != null ? path : activity.getDocumentPath()));
    }
}
