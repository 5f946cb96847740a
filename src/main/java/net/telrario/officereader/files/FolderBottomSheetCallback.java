/*
 * Handles the action sheet for one folder. When the sheet appears, it sets icons on the open,
 * properties and add-starred items, and the starred icon depends on whether the folder is already
 * a favorite. When an item is picked, it opens the folder through the click callback, starts a
 * quick add to starred, or shows folder info. Both executors get the folder's canonical path, or
 * null when no folder is held. Dismissing the sheet does nothing.
 */
package net.telrario.officereader.files;

import android.content.Context;
import android.view.MenuItem;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.ShowFolderInfoExecutor;
import net.telrario.officereader.executors.StarItemQuickAddExecutor;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.utils.DrawableUtils;

import unnamed.ActionSheetFragment;
import unnamed.BottomSheetCallback;
import unnamed.ErrorLogger;

public final class FolderBottomSheetCallback implements BottomSheetCallback {

    public final Context context;
    public final File folder;
    /**
     * Receives the folder when the open item is picked; when it is null, that item does nothing.
     */
    public final OnClickCallback onClickCallback;
    public final OnUpdateCallback onUpdateCallback;

    public FolderBottomSheetCallback(Context context, File folder, OnClickCallback onClickCallback,
            OnUpdateCallback onUpdateCallback) {
        this.context = context;
        this.folder = folder;
        this.onClickCallback = onClickCallback;
        this.onUpdateCallback = onUpdateCallback;
    }

    @Override
    public void onSheetDismissed(ActionSheetFragment sheet, Object object, int dismissEvent) {
    }

    @Override
    public void onSheetItemSelected(ActionSheetFragment sheet, MenuItem item, Object object) {
        // The checks are independent ifs, so an id other than the three handled ones passes
        // through all of them and nothing happens.
        final int id = item.getItemId();

        if (id == R.id.menu_open_folder) {
            if (onClickCallback != null) {
                onClickCallback.onClick(folder);
            }
        }

        if (id == R.id.menu_add_starred) {
            try {
                String path = null;
                if (folder != null) {
                    // getCanonicalPath resolves relative parts and links. If it throws, the catch
                    // below only logs the error and no executor is started.
                    path = folder.getCanonicalPath();
                }
                new StarItemQuickAddExecutor(context, path).execute();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        if (id == R.id.menu_properties) {
            try {
                String path = null;
                if (folder != null) {
                    path = folder.getCanonicalPath();
                }
                ShowFolderInfoExecutor.newInstance(context, path, null).execute();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    @Override
    public void onSheetShown(ActionSheetFragment sheet, Object object) {
        try {
            final List<MenuItem> menuItems = sheet.getMenuItems();

            //icon setting
            if (context == null) {
                // Drawables need a context, so without one the items keep the icons the menu
                // defines.
                return;
            }

            for (MenuItem item : menuItems) {
                int id = item.getItemId();
                if (id == R.id.menu_open_folder) {
                    item.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_folder_line_24dp));
                    // continue skips the remaining id checks once the open item has its icon.
                    continue;
                }
                if (id == R.id.menu_properties) {
                    item.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_folder_info_24dp));
                }
                if (id == R.id.menu_add_starred) {
                    if (folder == null) {
                        item.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_star_plus_24dp));
                    } else {
                        // getCanonicalPath is the only call here that throws the checked
                        // IOException handled at the end of this method.
                        String path = folder.getCanonicalPath();
                        FavoritesService favoritesService = new FavoritesService();
                        // Only a folder already in favorites gets the filled star. A folder that
                        // is not a favorite keeps the menu's own icon, and a null folder gets the
                        // star-plus icon.
                        if (favoritesService.isFavoriteFile(path)) {
                            item.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_star_24dp));
                        }
                    }
                }
            }
        } catch (IOException e) {
            // sneakyThrow never returns. The throw keyword lets the method end here under Java's
            // flow rules, and the IOException reaches the caller undeclared.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original checked exception object is thrown unchanged.
        throw (T) throwable;
    }
}
