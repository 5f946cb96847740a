package unnamed;

import android.view.View;

import net.telrario.office.pg.control.Presentation;
import net.telrario.office.system.beans.pagelist.APageListView;
import net.telrario.office.wp.control.Word;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.views.OfficeScrollHandle;
import net.telrario.officereader.ui.views.ReadingScrollHandle;

/**
 * The office viewer's reading scroll handle: dragging it seeks the document, and the end of a drag
 * puts the handle back in step with where the document actually stopped.
 * <ul>
 * <li>A Word document in its continuous view scrolls to the same fraction of its zoomed height.</li>
 * <li>A Word document in page view, and a presentation, go to the page (slide) at that fraction,
 * since the page list offers no pixel seek.</li>
 * </ul>
 * Nothing happens once the activity is finishing or has no document view.
 */
public final class OfficeScrollHandleListener implements ReadingScrollHandle.OnSeek,
        OfficeScrollHandle.OnDragStateChangedListener {
    private final ViewOfficeActivity activity;

    public OfficeScrollHandleListener(ViewOfficeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void seek(float relativePosition) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        float progress = Math.max(0f, Math.min(1f, relativePosition));
        View view = activity.currentView;
        if (view instanceof Word) {
            Word word = (Word) view;
            if (word.getCurrentRootType() == 2) {
                if (word.getPrintWord() == null) {
                    return;
                }
                APageListView listView = word.getPrintWord().getListView();
                int pages = word.getPageCount();
                if (listView != null && pages > 0) {
                    listView.showPDFPageForIndex(Math.round(progress * (pages - 1)));
                }
                return;
            }
            int maxScroll = Math.max(0, Math.round(word.getZoom() * word.getWordHeight()) - word.getHeight());
            word.scrollTo(word.getScrollX(), Math.round(progress * maxScroll));
            word.postInvalidateOnAnimation();
        } else if (view instanceof Presentation) {
            Presentation presentation = (Presentation) view;
            int slides = presentation.getSlideCount();
            if (slides > 0) {
                presentation.showSlide(Math.round(progress * (slides - 1)));
            }
        }
    }

    @Override
    public void onDragStateChanged(boolean dragging) {
        if (!dragging && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.syncReadingScroll(false);
        }
    }
}
