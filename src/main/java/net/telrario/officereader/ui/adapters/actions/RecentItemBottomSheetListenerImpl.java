/*
 * Drives the action sheet for a recently opened item. It follows the same lock-orientation,
 * icon-assignment and select-then-dismiss flow as the other sheet listeners, but with a smaller
 * menu and no rename. Every kind of share goes through shareItem, which also passes the item's
 * data string, data type and file name to the share executor. Only delete waits until the sheet is
 * dismissed; properties runs at once.
 */
package net.telrario.officereader.ui.adapters.actions;

import android.content.Context;
import android.view.MenuItem;

import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.CreateShortcutExecutor;
import net.telrario.officereader.executors.DeleteItemExecutor;
import net.telrario.officereader.executors.OpenInAppExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.executors.ShowFileInfoExecutor;
import net.telrario.officereader.executors.StarItemQuickAddExecutor;
import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.utils.DrawableUtils;

import unnamed.ActionSheetFragment;
import unnamed.BottomSheetCallback;
import unnamed.OfficeDocumentJson;
import unnamed.StringUtils2;

public class RecentItemBottomSheetListenerImpl implements BottomSheetCallback {

    /**
     * Set on selection, then consumed and reset when the sheet is dismissed.
     */
    public boolean deleteRequested;

    public final Context context;
    public final RecentItem item;
    public final OnUpdateCallback callback;

    public RecentItemBottomSheetListenerImpl(Context context, RecentItem item, OnUpdateCallback callback) {
        this.context = context;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void onSheetShown(ActionSheetFragment fragment, Object object) {

        OfficeDocumentJson.lockOrientationFor(context);

        List<MenuItem> menuItems = fragment.getMenuItems();
        for (int i = 0; i < menuItems.size() ; i++) {
            MenuItem menuItem = menuItems.get(i);

            int itemId = menuItem.getItemId();
            if (itemId == R.id.menu_open_with) {
                menuItem.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_open_in_new_24dp));
            } else if (itemId == R.id.menu_add_starred) {
                menuItem.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_star_plus_24dp));
            } else if (itemId == R.id.menu_create_shortcut) {
                menuItem.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_shortcut_24dp));
            } else if (itemId == R.id.menu_share) {
                menuItem.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_share_24dp));
            } else if (itemId == R.id.menu_share_via_bluetooth) {
                menuItem.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_bluetooth_24dp));
            } else if (itemId == R.id.menu_save_via_google_drive) {
                menuItem.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_add_to_google_drive_24dp));
            }
            else if (itemId == R.id.menu_delete) {
                // The delete entry gets its own icon, distinct from the one the document sheet
                // uses.
                menuItem.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_remove_db_24dp));
            } else if (itemId == R.id.menu_properties) {
                menuItem.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_info_file_24dp));
            }
        }
    }

    /**
     * The plain share passes a null package name, while the Bluetooth and fixed-package shares
     * pass a package name, so one executor serves all three.
     */
    public final void shareItem(String packageName) {
        // withSource adds the item's data string, type and name to the share request alongside its
        // full path.
        ShareItemExecutor.newInstance(context, item.fileFullPath, packageName).withSource(item.dataString, item.dataType, item.fileName).execute();
    }

    @Override
    public void onSheetItemSelected(ActionSheetFragment fragment, MenuItem menuItem, Object object) {
        // Recent items are addressed by fileFullPath rather than a data field.
        String filepath = item.fileFullPath;

        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_open_with) {
            new OpenInAppExecutor(context, filepath).execute();
        } else if (itemId == R.id.menu_add_starred) {
            new StarItemQuickAddExecutor(context, filepath).execute();
        } else if (itemId == R.id.menu_create_shortcut) {
            new CreateShortcutExecutor(context, filepath).execute();
        } else if (itemId == R.id.menu_share) {
            shareItem(null);
        } else if (itemId == R.id.menu_share_via_bluetooth) {
            // Unlike the document sheet, Bluetooth sharing here is a package-targeted share rather
            // than a separate Bluetooth executor.
            shareItem("com.android.bluetooth");
        } else if (itemId == R.id.menu_save_via_google_drive) {
            shareItem("com.google.android.apps.docs");
        } else if (itemId == R.id.menu_delete) {
            deleteRequested = true;
        } else if (itemId == R.id.menu_properties) {
            // With a non-empty data string, the info executor gets the whole item; otherwise it
            // falls back to the plain path.
            if (StringUtils2.isNotEmpty(item.dataString)) {
                ShowFileInfoExecutor.newInstance(context, item).execute();
            } else {
                ShowFileInfoExecutor.newInstance(context, filepath).execute();
            }
        }
    }

    @Override
    public void onSheetDismissed(ActionSheetFragment fragment, Object object, int requestCode) {
        // Unlocked before any deferred delete starts, matching the lock taken in onSheetShown.
        OfficeDocumentJson.unlockOrientationFor(context);

        if (deleteRequested) {
            // Cleared before the executor runs, so a later dismissal without a new selection does
            // nothing.
            deleteRequested = false;
            new DeleteItemExecutor(context, item, callback).execute();
        }
    }
}
