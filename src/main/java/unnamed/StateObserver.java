/*
 * Both kinds return early once the fragment's binding is null, so nothing touches a destroyed
 * view. Kind 0 replaces the fragment's items in place and redraws the list. Any other kind only
 * reacts to TRUE, stopping the spinner and updating the empty view.
 */
package unnamed;

import android.view.View;

import androidx.lifecycle.Observer;

import java.util.List;

import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.ui.SwipeRefreshLayoutHelper;
import net.telrario.officereader.ui.fragments.home.AllDocsFragment;

// Home document list observers: 0 takes the scanned documents, 1 ends the spinner when a scan failed.
public final class StateObserver implements Observer<Object> {
    public final AllDocsFragment fragment;
    public final byte kind;

    public StateObserver(AllDocsFragment fragment, byte kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        AllDocsFragment f = fragment;
        if (f.binding == null) {
            return;
        }
        if (kind == 0) {
            // A null value keeps the current list as it is.
            if (value == null) {
                return;
            }
            // Clearing and refilling keeps the same list object the fragment holds.
            f.items.clear();
            f.items.addAll((List<DocItem>) value);
            SwipeRefreshLayoutHelper.refresh(f.binding.swipeRefreshLayout, false);
            f.updateList();
        } else if (Boolean.TRUE.equals(value)) {
            SwipeRefreshLayoutHelper.refresh(f.binding.swipeRefreshLayout, false);
            // The empty view shows only when no items are held, for example after a failed first
            // scan.
            f.binding.emptyView.setVisibility(f.items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
