package unnamed;

import java.util.ArrayList;

import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.services.RecentService;
import net.telrario.officereader.ui.SwipeRefreshLayoutHelper;
import net.telrario.officereader.ui.fragments.home.RecentFragment;

// Loads the recent files in the background and hands them to the fragment that started the load.
public final class RecentLoadTask extends CancellableTask<String, Void, ArrayList<RecentItem>> {
    public final RecentFragment fragment;

    public RecentLoadTask(RecentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public ArrayList<RecentItem> doInBackground(String... params) {
        return new RecentService().getHistories();
    }

    @Override
    public void onPostExecute(ArrayList<RecentItem> result) {
        RecentFragment f = fragment;
        // A newer load or a destroyed view drops this result.
        if (isCancelled() || f.loadTask != this || f.binding == null) {
            return;
        }
        f.loadTask = null;
        SwipeRefreshLayoutHelper.refresh(f.binding.swipeRefreshLayout, false);
        f.items = result == null ? new ArrayList<>() : result;
        f.refreshList();
    }
}
