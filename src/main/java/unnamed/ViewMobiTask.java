/*
 * A Runnable bound to a ViewMobiActivity that, depending on kind, loads the document, refreshes
 * the reading chrome geometry and then the progress, or resets navigation state.
 */
package unnamed;

import net.telrario.officereader.ui.activities.StableReadingChrome;
import net.telrario.officereader.ui.activities.ViewMobiActivity;

public final class ViewMobiTask implements Runnable {
    public final byte kind;
    public final ViewMobiActivity activity;

    public ViewMobiTask(ViewMobiActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                int initialPage = ViewMobiActivity.INITIAL_PAGE;
                this.activity.loadDocument();
                return;
            }
            case 1: {
                int initialPage = ViewMobiActivity.INITIAL_PAGE;
                StableReadingChrome stableReadingChrome = this.activity.readingChrome;
                // The chrome may be absent; progress is updated either way.
                if (stableReadingChrome != null) {
                    stableReadingChrome.refreshGeometry();
                }
                this.activity.updateProgress();
                return;
            }
            default: {
                int initialPage = ViewMobiActivity.INITIAL_PAGE;
                ViewMobiActivity viewMobiActivity = this.activity;
                // Any kind other than 0 or 1 lands here. It bumps the serial by one, sets
                // pendingSection to -1, and empties the cached scroll fractions and the view
                // model's target in one step.
                viewMobiActivity.navigationSerial++;
                viewMobiActivity.pendingSection = -1;
                viewMobiActivity.scrollFractionByPage.clear();
                viewMobiActivity.viewModel.clearNavigationTarget();
                return;
            }
        }
    }
}
