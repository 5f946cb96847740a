package unnamed;

import java.util.ArrayList;

import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.ui.SwipeRefreshLayoutHelper;
import net.telrario.officereader.ui.fragments.home.StarFragment;

// Loads the starred files in the background and hands them to the fragment that started the load
// (the starred-list counterpart of RecentLoadTask).
public final class StarLoadTask extends CancellableTask<Object, Void, ArrayList> {
    public final StarFragment fragment;

    public StarLoadTask(StarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public ArrayList doInBackground(Object... params) {
        return new FavoritesService().getFavorites();
    }

    @Override
    public void onPostExecute(ArrayList result) {
        StarFragment f = fragment;
        // A newer load or a destroyed view drops this result.
        if (isCancelled() || f.loadTask != this || f.binding == null) {
            return;
        }
        f.loadTask = null;
        SwipeRefreshLayoutHelper.refresh(f.binding.swipeRefreshLayout, false);
        f.items = result == null ? new ArrayList() : result;
        f.updateList();
    }
}
