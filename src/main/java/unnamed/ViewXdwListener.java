/*
 * Turns page-list clicks and reading-scrollbar seeks into script calls on the owning
 * ViewXdwActivity, and drops events the activity cannot take yet.
 */
package unnamed;

import net.telrario.officereader.ui.activities.ViewXdwActivity;
import net.telrario.officereader.ui.listeners.OnItemClickListener;
import net.telrario.officereader.ui.views.ReadingScrollHandle;

public final class ViewXdwListener implements OnItemClickListener, ReadingScrollHandle.OnSeek {

    public final ViewXdwActivity activity;

    public ViewXdwListener(ViewXdwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void clicked(int page) {
        int initialPage = ViewXdwActivity.INITIAL_PAGE;
        ViewXdwActivity activity = this.activity;
        // Acts only while the web view and document are ready and the activity is not closed, and
        // only for pages 0 to pageCount − 1. The page is passed one-based, so 0 becomes 1.
        if (activity.isWebViewReady() && activity.documentReady && !activity.closed && page >= 0 && page < activity.pageCount) {
            activity.runScript("" + (page + 1) + ")");
        }
    }

    @Override
    public void seek(final float percent) {
        int initialPage = ViewXdwActivity.INITIAL_PAGE;
        ViewXdwActivity activity = this.activity;
        if (activity.canShowReadingScrollbar() && Float.isFinite(percent)) {
            // NaN and infinite values are ignored; others are clamped to 0..1, so 1.3 becomes 1.0.
            activity.runScript("seekReadingScrollbar(" + Math.max(0f, Math.min(1f, percent)) + ")");
        }
    }
}
