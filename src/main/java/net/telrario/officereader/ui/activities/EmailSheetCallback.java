/*
 * Drives an action sheet whose menu items stand for email attachment paths. When the sheet is
 * shown, it locks the orientation and gives each item the icon for the path at the same position.
 * When an item is picked, its id selects a path and a viewer intent is requested asynchronously.
 * When the sheet is dismissed, the reading orientation policy is restored. Menu items and
 * filePaths are paired purely by position, so both must keep the same order.
 */
package net.telrario.officereader.ui.activities;

import android.content.Context;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import net.telrario.officereader.utils.DrawableUtils;
import net.telrario.officereader.utils.ViewerActivityUtils;

import unnamed.ActionSheetFragment;
import unnamed.BottomSheetCallback;
import unnamed.OfficeDocumentJson;

public final class EmailSheetCallback implements BottomSheetCallback {
    public final ViewEmailEmlActivity activity;
    public final ArrayList<String> filePaths;

    public EmailSheetCallback(ViewEmailEmlActivity activity, ArrayList<String> filePaths) {
        this.activity = activity;
        this.filePaths = filePaths;
    }

    @Override
    public final void onSheetShown(ActionSheetFragment sheetFragment, Object tag) {
        Context context = activity.mContext;
        OfficeDocumentJson.lockOrientationFor(context);
        List<MenuItem> menuItemList = sheetFragment.getMenuItems();
        // Assumes the sheet holds no more items than filePaths has entries, since item i is looked
        // up as path i.
        for (int i = 0; i < menuItemList.size(); i++) {
            MenuItem menuItem = menuItemList.get(i);
            String filePath = filePaths.get(i);
            menuItem.setIcon(DrawableUtils.getDrawable(context, filePath));
        }
    }

    @Override
    public final void onSheetItemSelected(ActionSheetFragment sheetFragment,
                                    MenuItem clickedMenuItem,
                                    Object tag) {
        // The item id is used directly as an index into filePaths. With three paths, id 2 opens
        // the third path, while id 3 or -1 is dropped by the bounds check.
        int selectedIndex = clickedMenuItem.getItemId();
        if (selectedIndex < 0 || selectedIndex >= filePaths.size()) return;
        String selectedFilePath = filePaths.get(selectedIndex);
        // The intent result is handed to a ResultConsumer built with this callback, the chosen
        // path and action code 1.
        ViewerActivityUtils.getViewerIntentAsync(activity.mContext, selectedFilePath, new ResultConsumer(this, selectedFilePath, (byte) 1));
    }

    @Override
    public final void onSheetDismissed(ActionSheetFragment sheetFragment,
                                 Object tag, int style) {
        activity.restoreReadingOrientationPolicy();
    }
}
