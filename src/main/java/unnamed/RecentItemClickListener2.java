/*
 * Handles a click on a recent-file row by opening an action bottom sheet for that item, unless the
 * adapter is in selection mode. The sheet is built from the recent-actions menu with the item's
 * title and size. Its listener gets the host activity, the item and the adapter's update callback.
 */
package unnamed;

import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.ui.FileActionMenus;
import net.telrario.officereader.ui.adapters.RecentItemAdapter;
import net.telrario.officereader.ui.adapters.actions.RecentItemBottomSheetListenerImpl;
import net.telrario.officereader.ui.selection.FileSelectionDelegate;

public final class RecentItemClickListener2 implements View.OnClickListener {
    public final RecentItemAdapter adapter;

    public final RecentItem item;

    public RecentItemClickListener2(final RecentItemAdapter adapter, final RecentItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(final View v) {
        final RecentItemAdapter adapter = this.adapter;
        final FileSelectionDelegate delegate = adapter.selectionDelegate;
        final HostActivity host = adapter.activity;
        // While files are being selected, a click opens no menu.
        if (delegate.isSelecting()) {
            return;
        }
        final int menuRes = R.menu.menu_home_recent_actions;
        final RecentItem recent = this.item;
        final ActionMenuDialog menu = FileActionMenus.builder(host, menuRes, recent.getTitle(), recent.size);
        final RecentItemBottomSheetListenerImpl listener = new RecentItemBottomSheetListenerImpl(host, recent, adapter.updateCallback);
        // The listener is attached before show, so it is already in place when the sheet appears.
        menu.listener = listener;
        menu.show(adapter.fragmentManager, "recent_item_adapter_actions");
    }
}
