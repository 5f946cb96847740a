/*
 * Forwards scroll events from a Word view to its ViewOfficeActivity, re-syncing the reading scroll
 * only when the scrollbar is shown, a scroll handle exists, this Word is the activity's current
 * view, and its root type is not 2. The scroll offsets themselves are ignored.
 */
package unnamed;

import android.view.View;

import net.telrario.office.wp.control.Word;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;

public final class OfficeScrollListener implements View.OnScrollChangeListener {
    public final ViewOfficeActivity activity;
    public final Word word;

    public OfficeScrollListener(ViewOfficeActivity viewOfficeActivity, Word word) {
        this.activity = viewOfficeActivity;
        this.word = word;
    }

    @Override
    public final void onScrollChange(View view, int i, int i2, int n, int n2) {
        ViewOfficeActivity viewOfficeActivity = this.activity;
        if (viewOfficeActivity.scrollbarVisible && viewOfficeActivity.readingScrollHandle != null
                && viewOfficeActivity.currentView == this.word
                && this.word.getCurrentRootType() != 2) {
            viewOfficeActivity.syncReadingScroll(true);
        }
    }
}
