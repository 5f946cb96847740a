/*
 * Runnable posted against a PDFView, with two jobs chosen by mode. Mode 0 releases viewer
 * resources: it notifies the Pdfium coordinator once and stops the view's HandlerThread. Any other
 * mode clears a flag and, when the view allows it, refreshes the search counter of the
 * ViewPdfActivity behind the search listener. That refresh may write a new selected result index
 * back into the activity.
 */
package unnamed;

import android.os.HandlerThread;

import com.github.barteksc.pdfviewer.PDFView;
import com.shockwave.pdfium.PdfiumWorkCoordinator;

import java.util.List;

import net.telrario.officereader.databinding.ActivityViewPdfBinding;
import net.telrario.officereader.ui.activities.ViewPdfActivity;

public final class PdfViewRunnable implements Runnable {

    public final byte mode;
    public final PDFView view;

    public PdfViewRunnable(PDFView view, byte mode) {
        this.mode = mode;
        this.view = view;
    }

    public void run() {
        switch(mode) {
            case 0: {
                view.renderHandler = null;
                view.recycle();
                // The flag is cleared right after notifying, so a repeated teardown does not call
                // onViewerDetached again unless the flag is set again.
                if(view.coordinatorAttached) {
                    PdfiumWorkCoordinator.onViewerDetached();
                    view.coordinatorAttached = false;
                }

                HandlerThread thread = view.renderThread;
                if(thread != null) {
                    // quitSafely lets messages that are already due be handled before the looper
                    // stops. The field is then nulled, so a second run skips this step.
                    thread.quitSafely();
                    view.renderThread = null;
                }

                return;
            }
            default: {
                view.searchUpdatePosted = false;
                // The search UI is touched only when recycled is false and searchActive is true. Otherwise this
                // branch only clears searchUpdatePosted.
                if(!view.recycled && view.searchActive) {
                    view.invalidate();
                    ViewerListener listener = view.searchListener;
                    if(listener != null) {
                        final boolean searchFinished = view.searchFinished;
                        ViewPdfActivity activity = listener.activity;
                        activity.searchFinished = searchFinished;
                        int searchResultCount = activity.binding.pdfView.getSearchResultCount();
                        // With no results, a finished search shows "0 / 0", while an unfinished
                        // one resets the counter.
                        if(searchResultCount == 0) {
                            ActivityViewPdfBinding binding = activity.binding;
                            if(searchFinished) {
                                binding.appbar.searchview.setSearchCount("0 / 0");
                            } else {
                                binding.appbar.searchview.resetSearchCount();
                            }
                        } else {
                            int index = activity.searchResultIndex;
                            // A negative index means no result is selected. Once the search has
                            // finished, the first hit on the page being viewed is selected.
                            if(index < 0 && searchFinished) {
                                List<SearchResult> results = activity.binding.pdfView.getSearchResultsSnapshot();
                                int currentPage = activity.binding.pdfView.getCurrentPage();
                                // First result on the current page, or -1 if none
                                int found = -1;
                                // For example, results on pages 2, 5 and 5 with current page 5
                                // give found = 1. With current page 3, found stays -1.
                                for(int k = 0; k < results.size(); k++) {
                                    if(results.get(k).page == currentPage) {
                                        found = k;
                                        break;
                                    }
                                }
                                activity.searchResultIndex = found;
                                if(found >= 0) {
                                    activity.showSearchResult(results, false);
                                    return;
                                }
                                // With no hit on the current page, the index stays -1 and only the
                                // total is shown.
                                activity.updateSearchCount(results.size());
                                return;
                            }
                            // An index past the end is clamped: index 7 with 5 results becomes 4.
                            // A negative index during an unfinished search passes through
                            // unchanged.
                            if(index >= searchResultCount) {
                                activity.searchResultIndex = searchResultCount - 1;
                            }
                            activity.updateSearchCount(searchResultCount);
                        }
                    }
                }

                return;

            }
        }
    }
}
