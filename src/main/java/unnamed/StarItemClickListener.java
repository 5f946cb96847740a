/*
 * Opens the action sheet for a starred item when the item is tapped. Taps are ignored while the
 * adapter's selection delegate is selecting, and also when the item has no path. Otherwise the
 * path decides the menu: a directory on disk gets the folder actions, and anything else, including
 * a path that no longer exists, gets the file actions. FileActionMenus builds the dialog with the
 * item's title and size. A StarItemBottomSheetListenerImpl is wired to the adapter's
 * updateCallback, and the sheet is shown on the adapter's fragment manager under a fixed tag.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import java.io.File;

import net.telrario.officereader.R;
import net.telrario.officereader.model.StarItem;
import net.telrario.officereader.ui.FileActionMenus;
import net.telrario.officereader.ui.adapters.StarredItemAdapter;
import net.telrario.officereader.ui.adapters.actions.StarItemBottomSheetListenerImpl;
import net.telrario.officereader.ui.selection.FileSelectionDelegate;

public final class StarItemClickListener implements View.OnClickListener {

    public final StarredItemAdapter adapter;
    public final StarItem item;

    public StarItemClickListener(StarredItemAdapter adapter, StarItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {

        StarredItemAdapter stAdapter = adapter;
        FileSelectionDelegate selectionDelegate = stAdapter.selectionDelegate;
        Context context = stAdapter.context;
        if (!selectionDelegate.isSelecting()) {
            StarItem starItem = item;
            if (starItem.fileFullPath != null) {
                int folderActions;
                if (new File(starItem.fileFullPath).isDirectory() == false) {
                    folderActions = R.menu.menu_home_starred_actions;
                } else {
                    folderActions = R.menu.menu_home_starred_folder_actions;
                }
                ActionMenuDialog dialog = FileActionMenus.builder(context, folderActions, starItem.getTitle(), starItem.getSize());
                StarItemBottomSheetListenerImpl listenerImpl = new StarItemBottomSheetListenerImpl(context, starItem, stAdapter.updateCallback);
                dialog.listener = listenerImpl;
                dialog.showSheet(stAdapter.fragmentManager, "starred_item_adapter_actions");
            }
        }
    }
}
