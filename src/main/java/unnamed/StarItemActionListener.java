/*
 * Both handlers first offer the item, wrapped as a SelectedFile, to the adapter's selection
 * delegate and act only when the delegate does not consume the touch. A tap then opens the file's
 * full path through OpenFileExecutor, while a long press hands the same view to
 * StarItemClickListener. Items without a full path do nothing.
 */
package unnamed;

import android.view.View;

import net.telrario.officereader.executors.OpenFileExecutor;
import net.telrario.officereader.model.StarItem;
import net.telrario.officereader.ui.adapters.StarredItemAdapter;
import net.telrario.officereader.ui.selection.SelectedFile;

// A starred row: a tap opens the file and a long press opens its action menu, unless selection
// mode takes the touch first.
public final class StarItemActionListener implements View.OnClickListener, View.OnLongClickListener {
    public final StarredItemAdapter adapter;
    public final StarItem item;

    public StarItemActionListener(StarredItemAdapter adapter, StarItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // A true result from the delegate ends the tap here, so the file is not opened.
        if (adapter.selectionDelegate.onClick(SelectedFile.from(item))) return;
        if (item.fileFullPath != null) OpenFileExecutor.newInstance(adapter.context, item.fileFullPath).execute();
    }

    @Override
    public boolean onLongClick(View view) {
        if (adapter.selectionDelegate.onLongClick(SelectedFile.from(item))) return true;
        // Returning false leaves the long press unconsumed for the view.
        if (item.fileFullPath == null) return false;
        new StarItemClickListener(adapter, item).onClick(view);
        return true;
    }
}
