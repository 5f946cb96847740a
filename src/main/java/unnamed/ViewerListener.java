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

import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.edit.EditPdfActivity;

/**
 * The PDF viewer's listener for scrolling, taps, the first render and the editor's result; the search
 * counter (PdfViewRunnable) and the reading chrome on scroll (PdfGestureHandler) reach the activity through it.
 */
public final class ViewerListener implements PDFView.OnPageScrollListener, PDFView.OnTapListener, PDFView.OnRenderListener,
        ActivityResultCallback<Object> {
    private static final long INDICATOR_HIDE_DELAY = 1500L;
    public final ViewPdfActivity activity;

    public ViewerListener(ViewPdfActivity activity) {
        this.activity = activity;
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
