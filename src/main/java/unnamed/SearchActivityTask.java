/*
 * Runs one of two actions on a SearchActivity, picked by kind: 0 refreshes the search, and any
 * other value updates the tablet search layout.
 */
package unnamed;

import net.telrario.officereader.ui.activities.SearchActivity;
import net.telrario.officereader.ui.activities.search.TabletSearchLayout;

public final class SearchActivityTask implements Runnable {
    public final byte kind;
    public final SearchActivity activity;

    public SearchActivityTask(SearchActivity activity, byte kind) {
        super();
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                this.activity.refreshSearch();
                break;
            }
            default: {
                SearchActivity searchActivity = this.activity;
                TabletSearchLayout layout = searchActivity.tabletSearchLayout;
                // tabletSearchLayout can be null, and then the task does nothing.
                if (layout != null) {
                    layout.updateLayout();
                }
            }
        }
    }
}
