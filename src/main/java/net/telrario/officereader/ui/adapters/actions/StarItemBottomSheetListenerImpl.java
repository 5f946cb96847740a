/*
 * Drives the action sheet for a starred item, following the same shown, selected and dismissed
 * flow as the other sheet listeners. Its menu has an open-folder entry and no add-to-starred
 * entry. While icons are assigned, the properties entry checks the file system to pick a folder or
 * file info icon. Selections act at once on the item's full path, except delete, which is recorded
 * and run when the sheet is dismissed after orientation is unlocked.
 */
package net.telrario.officereader.ui.adapters.actions;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.CreateShortcutExecutor;
import net.telrario.officereader.executors.DeleteItemExecutor;
import net.telrario.officereader.executors.OpenInAppExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.executors.ShareItemWithBluetoothExecutor;
import net.telrario.officereader.executors.ShowFileInfoExecutor;
import net.telrario.officereader.files.FolderActivity;
import net.telrario.officereader.model.StarItem;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.utils.DrawableUtils;

import unnamed.ActionSheetFragment;
import unnamed.BottomSheetCallback;
import unnamed.OfficeDocumentJson;

public class StarItemBottomSheetListenerImpl implements BottomSheetCallback {
    /**
     * Set by onSheetItemSelected, then consumed and reset in onSheetDismissed.
     */
    public boolean deleteRequested;

    public final Context context;
    public final StarItem item;
    public final OnUpdateCallback callback;

    public StarItemBottomSheetListenerImpl(Context context, StarItem item, OnUpdateCallback callback) {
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
            if (itemId == R.id.menu_open_folder) {
                menuItem.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_folder_line_24dp));
            } else if (itemId == R.id.menu_open_with) {
                menuItem.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_open_in_new_24dp));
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
                menuItem.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_star_remove_24dp));
            } else if (itemId == R.id.menu_properties) {
                String fileFullPath = item.fileFullPath;
                boolean directory;
                // Paths that are null or shorter than two characters count as non-directories
                // without touching the file system, so a one-character path such as "/" gets the
                // file icon.
                if (fileFullPath != null && fileFullPath.length() >= 2) {
                    File file = new File(fileFullPath);
                    // An empty option array means symbolic links are followed, so a link to a
                    // folder counts as a directory.
                    LinkOption[] options = new LinkOption[0];
                    // Files.isDirectory returns false rather than throwing when the path is
                    // missing or cannot be read, so a starred item that no longer exists falls
                    // back to the file icon.
                    directory = Files.isDirectory(file.toPath(), options);
                } else {
                    directory = false;
                }
                if (directory) {
                    menuItem.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_folder_info_24dp));
                } else {
                    menuItem.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_info_file_24dp));
                }
            }
        }
    }

    @Override
    public void onSheetItemSelected(ActionSheetFragment fragment, MenuItem menuItem, Object object) {
        String filepath = item.fileFullPath;

        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_open_with) {
            new OpenInAppExecutor(context, filepath).execute();
        } else if (itemId == R.id.menu_open_folder) {
            // Unlike the other entries, this starts an activity directly instead of running an
            // executor; the extras carry storage type 0 and the item's full path.
            Intent intent = FolderActivity.newIntent(context);

            intent.putExtra("STORAGE_TYPE", 0);
            intent.putExtra("INTERNAL_STORAGE_PATH", item.fileFullPath);
            context.startActivity(intent);
        } else if (itemId == R.id.menu_create_shortcut) {
            new CreateShortcutExecutor(context, filepath).execute();
        } else if (itemId == R.id.menu_share) {
            ShareItemExecutor.newInstance(context, filepath).execute();
        } else if (itemId == R.id.menu_share_via_bluetooth) {
            ShareItemWithBluetoothExecutor.newInstance(context, filepath).execute();
        } else if (itemId == R.id.menu_save_via_google_drive) {
            // Uses the same share executor as the plain share, given a fixed target package name.
            ShareItemExecutor.newInstance(context, filepath, "com.google.android.apps.docs").execute();
        } else if (itemId == R.id.menu_delete) {
            // Only flagged here; the delete executor runs from onSheetDismissed once the sheet has
            // closed.
            deleteRequested = true;
        } else if (itemId == R.id.menu_properties) {
            // Info is requested by path whether the item is a file or a directory.
            ShowFileInfoExecutor.newInstance(context, filepath).execute();
        }
    }

    @Override
    public void onSheetDismissed(ActionSheetFragment fragment, Object object, int requestCode) {
        // Unlocking comes first, so orientation is released before any deferred delete runs.
        OfficeDocumentJson.unlockOrientationFor(context);

        if (deleteRequested) {
            deleteRequested = false;
            // The update callback given at construction is handed to the delete executor.
            new DeleteItemExecutor(context, item, callback).execute();
        }
    }
}
