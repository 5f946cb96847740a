/*
 * Click and long-click handler bound to one recent item in its adapter. Both events first go to
 * the adapter's selection delegate. Only if the delegate does not consume them does a tap open the
 * item through the adapter's consumer, or a long press show an action sheet for it.
 */
package unnamed;

import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.ui.FileActionMenus;
import net.telrario.officereader.ui.adapters.RecentItemAdapter;
import net.telrario.officereader.ui.adapters.actions.RecentItemBottomSheetListenerImpl;
import net.telrario.officereader.ui.selection.FileSelectionDelegate;
import net.telrario.officereader.ui.selection.SelectedFile;

public final class RecentItemClickListener implements View.OnClickListener, View.OnLongClickListener {
    public final RecentItemAdapter adapter;
    public final RecentItem item;

    public RecentItemClickListener(RecentItemAdapter adapter, RecentItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        RecentItemAdapter adapter = this.adapter;
        FileSelectionDelegate fileSelectionDelegate = adapter.selectionDelegate;
        RecentItem recentItem = this.item;
        // While selection handles the tap, the item is not opened.
        if (fileSelectionDelegate.onClick(SelectedFile.from(recentItem))) {
            return;
        }
        adapter.itemConsumer.accept(recentItem);
    }

    @Override
    public final boolean onLongClick(View view) {
        RecentItemAdapter adapter = this.adapter;
        FileSelectionDelegate fileSelectionDelegate = adapter.selectionDelegate;
        HostActivity activity;
        activity = adapter.activity;
        RecentItem recentItem = this.item;
        if (fileSelectionDelegate.onLongClick(SelectedFile.from(recentItem))) {
            return true;
        }
        // The sheet uses the recent-items menu with the item's title and size; its listener gets
        // the activity, the item and the adapter's update callback.
        ActionMenuDialog builder = FileActionMenus.builder(activity, R.menu.menu_home_recent_actions, recentItem.getTitle(), recentItem.size);
        builder.listener = new RecentItemBottomSheetListenerImpl(activity, recentItem, adapter.updateCallback);
        builder.show(adapter.fragmentManager, "recent_item_adapter_dialog");
        // The long press is always reported as consumed, whether selection or the sheet handled
        // it.
        return true;
    }
}
