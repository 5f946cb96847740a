/*
 * Backs the action sheet for one file. When the sheet appears it sets an icon on each known entry,
 * and when an entry is picked it runs the matching executor. Every action gets the file's
 * canonical path, or its absolute path when resolving fails. Rename and delete wrap the path in a
 * DocItem and also receive the OnUpdateCallback. The other actions take the path directly, and the
 * Drive entry reuses ShareItemExecutor with the Google Drive package as the target. Dismissal
 * needs no work.
 */
package net.telrario.officereader.files;

import android.content.Context;
import android.view.MenuItem;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.CreateShortcutExecutor;
import net.telrario.officereader.executors.DeleteItemExecutor;
import net.telrario.officereader.executors.OpenInAppExecutor;
import net.telrario.officereader.executors.RenameItemExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.executors.ShareItemWithBluetoothExecutor;
import net.telrario.officereader.executors.ShowFileInfoExecutor;
import net.telrario.officereader.executors.StarItemQuickAddExecutor;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.utils.DrawableUtils;

import unnamed.ActionSheetFragment;
import unnamed.BottomSheetCallback;
import unnamed.ErrorLogger;

public final class FileBottomSheetCallback implements BottomSheetCallback {
    public final Context context;
    public final File file;
    /**
     * Passed only to the rename and delete executors; the other actions are given no callback.
     */
    public final OnUpdateCallback callback;

    public FileBottomSheetCallback(Context context, File file, OnUpdateCallback callback) {
        this.context = context;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public void onSheetShown(ActionSheetFragment fragment, Object data) {
        // Icons are set in code on the MenuItems the fragment exposes. Entries with any other id
        // keep the icon they already have.
        List<MenuItem> items = fragment.getMenuItems();

        for (int index = 0, size = items.size(); index < size; index++) {
            MenuItem item = items.get(index);
            if (item.getItemId() == R.id.menu_open_with) {
                item.setIcon(DrawableUtils.getDrawable(this.context, R.drawable.ic_open_in_new_24dp));
            } else if (item.getItemId() == R.id.menu_rename) {
                item.setIcon(DrawableUtils.getDrawable(this.context, R.drawable.ic_rename_24dp));
            } else if (item.getItemId() == R.id.menu_add_starred) {
                item.setIcon(DrawableUtils.getDrawable(this.context, R.drawable.ic_star_plus_24dp));
            } else if (item.getItemId() == R.id.menu_create_shortcut) {
                item.setIcon(DrawableUtils.getDrawable(this.context, R.drawable.ic_shortcut_24dp));
            } else if (item.getItemId() == R.id.menu_share) {
                item.setIcon(DrawableUtils.getDrawable(this.context, R.drawable.ic_share_24dp));
            } else if (item.getItemId() == R.id.menu_share_via_bluetooth) {
                item.setIcon(DrawableUtils.getDrawable(this.context, R.drawable.ic_bluetooth_24dp));
            } else if (item.getItemId() == R.id.menu_save_via_google_drive) {
                item.setIcon(DrawableUtils.getDrawable(this.context, R.drawable.ic_add_to_google_drive_24dp));
            } else if (item.getItemId() == R.id.menu_delete) {
                item.setIcon(DrawableUtils.getDrawable(this.context, R.drawable.ic_delete_24dp));
            } else if (item.getItemId() == R.id.menu_properties) {
                item.setIcon(DrawableUtils.getDrawable(this.context, R.drawable.ic_info_file_24dp));
            }
        }
    }

    @Override
    public void onSheetItemSelected(ActionSheetFragment fragment, MenuItem item, Object data) {
        int actionId = item.getItemId();
        // The absolute path is set first, so a failed getCanonicalPath still leaves a usable path.
        // When resolving succeeds, a path through a symlinked folder becomes the resolved target.
        String targetPath = file.getAbsolutePath();
        try {
            targetPath = file.getCanonicalPath();
        } catch (IOException e) {
            ErrorLogger.log(e);
        }

        if (actionId == R.id.menu_open_with) {
            (new OpenInAppExecutor(context, targetPath)).execute();
        } else if (actionId == R.id.menu_rename) {
            // This DocItem is built from the path alone, unlike the one FileInfoClickListener
            // builds from name, date and size.
            DocItem docItem = DocItem.Companion.newInstance(targetPath);
            (RenameItemExecutor.newInstance(this.context, docItem, callback)).execute();
        } else if (actionId == R.id.menu_add_starred) {
            (new StarItemQuickAddExecutor(context, targetPath)).execute();
        } else if (actionId == R.id.menu_create_shortcut) {
            (new CreateShortcutExecutor(context, targetPath)).execute();
        } else if (actionId == R.id.menu_share) {
            (ShareItemExecutor.newInstance(context, targetPath)).execute();
        } else if (actionId == R.id.menu_share_via_bluetooth) {
            (ShareItemWithBluetoothExecutor.newInstance(context, targetPath)).execute();
        } else if (actionId == R.id.menu_save_via_google_drive) {
            (ShareItemExecutor.newInstance(context, targetPath, "com.google.android.apps.docs")).execute();
        } else if (actionId == R.id.menu_delete) {
            // Delete gets a fresh DocItem from the same path, together with the callback.
            DocItem docItem = DocItem.Companion.newInstance(targetPath);
            (new DeleteItemExecutor(this.context, docItem, callback)).execute();
        } else if (actionId == R.id.menu_properties) {
            (ShowFileInfoExecutor.newInstance(this.context, targetPath)).execute();

        }
    }

    /**
     * Nothing is cleaned up on dismissal, whatever the reason code.
     */
    @Override
    public void onSheetDismissed(ActionSheetFragment fragment, Object data, int reason) {
    }

}
