/*
 * Drives the bottom-sheet menu for a single file. When the sheet appears, it assigns an icon to
 * each recognised menu item. When an item is chosen, it resolves the file's path and hands it to
 * the matching executor. The context, file and update listener are fixed at construction and
 * shared by every action. Only rename and delete receive the listener, so the caller can refresh
 * after those changes. Item ids outside the seven handled ones get no icon change and do nothing
 * when picked.
 */
package net.telrario.officereader.files;

import android.content.Context;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.BottomSheetMenuDialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.List;

import com.ralderen.utils.LogUtil;
import net.telrario.officereader.R;
import net.telrario.officereader.executors.CreateShortcutExecutor;
import net.telrario.officereader.executors.DeleteItemExecutor;
import net.telrario.officereader.executors.OpenInAppExecutor;
import net.telrario.officereader.executors.RenameItemExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.executors.ShowPropertiesExecutor;
import net.telrario.officereader.executors.StarItemQuickAddExecutor;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.ui.listeners.OnUpdateListener;
import net.telrario.officereader.utils.DrawableUtil;

public class FileBottomSheetListenerImpl implements BottomSheetListener {

    private final Context context;
    private final File file;
    /**
     * Handed only to the rename and delete executors.
     */
    private final OnUpdateListener updateListener;

    public FileBottomSheetListenerImpl(Context context, File file, OnUpdateListener updateListener) {
        this.context = context;
        this.file = file;
        this.updateListener = updateListener;
    }

    @Override
    public void onSheetShown(@NonNull BottomSheetMenuDialogFragment bottomSheet, @Nullable Object object) {
        // Icons are assigned in code at show time; an item whose id matches no branch keeps
        // whatever icon it already has.
        List<MenuItem> menuItemList = bottomSheet.getMenus();
        for (int i = 0 ; i < menuItemList.size() ; i++) {
            MenuItem menuItem = menuItemList.get(i);
            int itemId = menuItem.getItemId();
            if (itemId == R.id.menu_open_with) {
                menuItem.setIcon(DrawableUtil.getDrawable(context, R.drawable.ic_open_in_new_24dp));
            }
            else if (itemId == R.id.menu_rename) {
                menuItem.setIcon(DrawableUtil.getDrawable(context, R.drawable.ic_rename_24dp));
            }
            else if (itemId == R.id.menu_add_starred) {
                menuItem.setIcon(DrawableUtil.getDrawable(context, R.drawable.ic_star_plus_24dp));
            }
            else if (itemId == R.id.menu_create_shortcut) {
                menuItem.setIcon(DrawableUtil.getDrawable(context, R.drawable.ic_shortcut_24dp));
            }
            else if (itemId == R.id.menu_share) {
                menuItem.setIcon(DrawableUtil.getDrawable(context, R.drawable.ic_share_24dp));
            }
            else if (itemId == R.id.menu_delete) {
                menuItem.setIcon(DrawableUtil.getDrawable(context, R.drawable.ic_delete_24dp));
            }
            else if (itemId == R.id.menu_properties) {
                menuItem.setIcon(DrawableUtil.getDrawable(context, R.drawable.ic_info_24dp));
            }
        }
    }

    @Override
    public void onSheetItemSelected(@NonNull BottomSheetMenuDialogFragment bottomSheet, MenuItem item, @Nullable Object object) {

        int id = item.getItemId();
        // Starts with the absolute path and replaces it with the canonical path when that
        // resolves. The canonical form removes . and .. segments, so /storage/x/Docs/../a.docx
        // becomes /storage/x/a.docx when no links intervene. An IOException is only logged and the
        // absolute path is used.
        String absolutePath = file.getAbsolutePath();
        try {
            absolutePath = file.getCanonicalPath();
        } catch (IOException e) {
            LogUtil.logException(e);
        }

        if (id == R.id.menu_open_with) {
            OpenInAppExecutor.newInstance(context, absolutePath).execute();
        }
        else if (id == R.id.menu_rename) {
            // Rename and delete operate on a DocItem built from the resolved path and report back
            // through updateListener.
            DocItem docItem = DocItem.newInstance(absolutePath);
            RenameItemExecutor.newInstance(context, docItem, updateListener).execute();
        }
        else if (id == R.id.menu_add_starred) {
            new StarItemQuickAddExecutor(context, absolutePath).execute();
        }
        else if (id == R.id.menu_share) {
            ShareItemExecutor.newInstance(context, absolutePath).execute();
        }
        else if (id == R.id.menu_create_shortcut) {
            new CreateShortcutExecutor(context, absolutePath).execute();
        }
        else if (id == R.id.menu_delete) {
            DocItem docItem = DocItem.newInstance(absolutePath);
            DeleteItemExecutor.newInstance(context, docItem, updateListener).execute();
        }
        else if (id == R.id.menu_properties) {
            ShowPropertiesExecutor.newInstance(context, absolutePath).execute();
        }
    }

    /**
     * Nothing needs to happen when the sheet closes.
     */
    @Override
    public void onSheetDismissed(@NonNull BottomSheetMenuDialogFragment bottomSheet, @Nullable Object object, int dismissEvent) {

    }
}
