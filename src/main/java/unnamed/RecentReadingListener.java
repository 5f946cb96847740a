/*
 * Refreshes a recent-files row when that file's reading progress changes.
 */
package unnamed;

import net.telrario.officereader.events.FileEventDispatcher;
import net.telrario.officereader.ui.adapters.RecentItemAdapter;
import net.telrario.officereader.ui.adapters.details.ItemDetails;
import net.telrario.officereader.ui.fragments.home.RecentFragment;

public final class RecentReadingListener implements FileEventDispatcher.Listener {

    public final RecentFragment fragment;

    public RecentReadingListener(RecentFragment recentFragment) {
        this.fragment = recentFragment;
    }

    @Override
    public final void onReadingProgressChanged(String filePath, String progress) {
        RecentItemAdapter adapter = fragment.adapter;
        // Before the fragment has an adapter, nothing happens; otherwise the row is found by file
        // path among the adapter's current items.
        if (adapter != null) {
            ItemDetails.refreshReadingRow(adapter, adapter.getItems(), filePath);
        }
    }
}
