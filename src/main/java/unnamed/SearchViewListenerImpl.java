/*
 * Reacts to search view events for a document viewer activity. While search is open, text
 * selection is disabled and screen orientation is locked. Closing clears results, restores
 * orientation and re-enables selection only if the activity is resumed and not closed. The next
 * and previous buttons prepare the activity and then step through matches.
 */
package unnamed;

import com.ferfalk.simplesearchview.SimpleSearchView;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewXdwActivity;

public final class SearchViewListenerImpl implements SearchViewListener {

    public final ViewXdwActivity activity;
    public final SimpleSearchView searchView;

    public SearchViewListenerImpl(ViewXdwActivity activity, SimpleSearchView searchView) {
        this.activity = activity;
        this.searchView = searchView;
    }

    @Override public void onSearchViewShown() {
        activity.selectionController.setEnabled(false);

        int color1 = activity.getResources().getColor(R.color.colorMenuItemIcon, null);
        searchView.setBackIconColor(color1);

        OfficeDocumentJson.lockOrientation(activity);
        activity.orientationLocked = true;
    }

    @Override public void onSearchViewClosed() {
        activity.searchController.clear();

        // The flag makes sure the reading orientation policy is restored only after showing the
        // search view locked it.
        if (activity.orientationLocked) {
            activity.orientationLocked = false;
            activity.restoreReadingOrientationPolicy();
        }

        // This keeps selection off when search closes while the activity is paused or already
        // closed.
        boolean selectable = activity.resumed && !activity.closed;
        activity.selectionController.setEnabled(selectable);
    }

    @Override public void onSearchViewClosedAnimation() {}

    @Override public void onSearchViewShownAnimation() {}

    @Override public void onSearchNextClicked() {
        SearchHelper.prepareMove(activity);
        activity.searchController.move(true);
    }

    @Override public void onSearchPrevClicked() {
        SearchHelper.prepareMove(activity);
        activity.searchController.move(false);
    }
}
