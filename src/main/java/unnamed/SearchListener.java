// The XDW viewer's search results: the match counter in the search view, and toasts for no or limited results.
package unnamed;

import com.ferfalk.simplesearchview.SimpleSearchView;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewXdwActivity;
import net.telrario.officereader.ui.activities.impl.XdwSearchController;

/**
 * Forwards the XDW search controller's three outcomes to the search view and to toasts.
 */
public final class SearchListener implements XdwSearchController.Listener {
    public final ViewXdwActivity activity;
    public final SimpleSearchView searchView;

    public SearchListener(ViewXdwActivity activity, SimpleSearchView searchView) {
        this.activity = activity;
        this.searchView = searchView;
    }

    @Override
    public void count(String count) {
        // The count arrives as ready-made text and is shown unchanged.
        searchView.setSearchCount(count);
    }

    @Override
    public void noResults() {
        // The count is blanked before the toast, so a count from an earlier query does not stay
        // next to a no-result message.
        searchView.setSearchCount("");
        ToastHelper.show(activity, R.string.msg_no_result_found);
    }

    @Override
    public void limitedResults() {
        // Unlike noResults, this leaves the shown count in place and only adds a toast.
        ToastHelper.show(activity, R.string.xdw_search_limited);
    }
}
