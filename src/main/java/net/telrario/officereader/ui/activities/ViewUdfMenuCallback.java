/*
 * Prepares and dispatches the file-action sheet for the UDF viewer. When shown, the sheet's star,
 * shortcut and delete items are adjusted for the current file. Item selection only records the
 * chosen id in pendingMenuItemId, and onSheetDismissed runs that action, so each action starts
 * only after the sheet has closed. Cache status, delete eligibility and favorite state are checked
 * again at dispatch time rather than relying on what the sheet displayed.
 */
package net.telrario.officereader.ui.activities;

import android.view.MenuItem;

import java.io.File;
import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.CreateShortcutExecutor;
import net.telrario.officereader.executors.DeleteItemExecutor;
import net.telrario.officereader.executors.PrintWebViewExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.executors.ShowFileInfoExecutor;
import net.telrario.officereader.executors.StarItemQuickAddExecutor;
import net.telrario.officereader.executors.StarItemQuickRemoveExecutor;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.utils.AppStoredCopyPolicy;

import unnamed.ActionSheetFragment;
import unnamed.BottomSheetCallback;
import unnamed.DispatchTask;
import unnamed.ActivityHelper;

/**
 * Encapsulated bottom sheet callback for ViewUdfActivity.
 * Handles menu action selection, dismissal, and menu state binding.
 */
public final class ViewUdfMenuCallback implements BottomSheetCallback {

    /**
     * Menu item chosen in the sheet; it is run once the sheet is dismissed.
     */
    public int pendingMenuItemId;
    /**
     * Owning activity; supplies the file path, web view, content bytes, executor and listener used
     * by the actions.
     */
    public final ViewUdfActivity activity;

    public ViewUdfMenuCallback(ViewUdfActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSheetShown(ActionSheetFragment sheet, Object userData) {
        // Orientation is pinned while the sheet is open; onSheetDismissed restores the activity's
        // reading policy.
        ActivityHelper.lockOrientation(activity);
        // These three facts are computed once per showing and applied to the item list below.
        boolean isCachedItem = ContentPathFinder.isCachedFile(activity, activity.filePath);
        boolean isDeletable = AppStoredCopyPolicy.canOfferDelete(activity, activity.filePath);
        final FavoritesService fs = new FavoritesService();
        boolean isFavoriteFile = fs.isFavoriteFile(activity.filePath);
        final List menuItems = sheet.getMenuItems();
        MenuItem menuItem;
        for (int ix = 0; ix < menuItems.size(); ix++) {
            menuItem = (MenuItem) menuItems.get(ix);
            if (menuItem.getItemId() == R.id.menu_add_starred) {
                // The starred item switches between add and remove wording and icon according to
                // the current favorite state.
                if (isFavoriteFile) {
                    menuItem.setTitle(R.string.lbl_remove_starred);
                    menuItem.setIcon(R.drawable.ic_star_remove_24dp);
                } else {
                    menuItem.setTitle(R.string.lbl_add_starred);
                    menuItem.setIcon(R.drawable.ic_star_plus_24dp);
                }
            }
            if (menuItem.getItemId() == R.id.menu_create_shortcut) {
                // Cached files cannot get a shortcut, so the item stays visible but disabled.
                menuItem.setEnabled(!isCachedItem);
            }
            if (menuItem.getItemId() == R.id.menu_delete) {
                // Delete is hidden outright, not just disabled, when the file may not be offered
                // for deletion.
                menuItem.setVisible(isDeletable);
                menuItem.setEnabled(isDeletable);
            }
        }
    }

    @Override
    public final void onSheetItemSelected(ActionSheetFragment sheet, MenuItem item, Object userData) {
        // Store the menu action for dispatch after sheet dismissal
        if (!item.isEnabled()) {
            // Disabled items are ignored, so tapping a greyed-out entry leaves any earlier pending
            // id unchanged.
            return;
        }
        // Nothing runs here; the id waits until onSheetDismissed.
        pendingMenuItemId = item.getItemId();
    }

    @Override
    public final void onSheetDismissed(ActionSheetFragment sheet, Object data, int action) {
        // Restore the reading orientation policy
        activity.restoreReadingOrientationPolicy();

        // Execute the pending menu action now that the sheet is dismissed
        final int menuId = pendingMenuItemId;
        // Cleared before any check so an action can never run on a later dismissal, even when the
        // next line returns early and drops it.
        pendingMenuItemId = 0;
        if (!activity.canShowDialog()) return;

        if (menuId == R.id.menu_print) {
            if (activity.canShowDialog()) {
                PrintWebViewExecutor.newInstance(activity, activity.binding.webView, activity.filePath).execute();
            }
        } else if (menuId == R.id.menu_udf_signature) {
            if (activity.canShowDialog()) {
                // Needs loaded content bytes; the loading view is shown, a DispatchTask is
                // submitted to the executor and its future is kept in loadTask.
                if (activity.contentBytes != null) {
                    activity.conversionPending = true;
                    activity.setDocumentReady(activity.documentReady);
                    activity.showLoadingView(true);
                    int generation = activity.loadGeneration;
                    File file = new File(activity.filePath);
                    // The task receives its own copy of the bytes, together with the load
                    // generation that was current at submit time.
                    byte[] filedataBytes = activity.contentBytes.clone();
                    activity.loadTask = activity.executor.submit(new DispatchTask(activity, file, filedataBytes, generation, (byte) 18));
                }
            }
        } else if (menuId == R.id.menu_properties) {
            ShowFileInfoExecutor.newInstance(activity, activity.filePath).execute();
        } else if (menuId == R.id.menu_create_shortcut) {
            boolean isCachedItem = ContentPathFinder.isCachedFile(activity, activity.filePath);
            // Cache status is checked again here instead of relying on the disabled state set when
            // the sheet was shown.
            if (!isCachedItem) new CreateShortcutExecutor(activity, activity.filePath).execute();
        } else if (menuId == R.id.menu_add_starred) {
            final FavoritesService fs = new FavoritesService();
            // Favorite state is read fresh to choose between removing and adding, matching the
            // title the sheet displayed.
            boolean isFavoriteFile = fs.isFavoriteFile(activity.filePath);
            if (isFavoriteFile) {
                new StarItemQuickRemoveExecutor(activity, activity.filePath).execute();
            } else {
                new StarItemQuickAddExecutor(activity, activity.filePath).execute();
            }
        } else if (menuId == R.id.menu_delete) {
            boolean isDeletable = AppStoredCopyPolicy.canOfferDelete(activity, activity.filePath);
            if (isDeletable) {
                // Deletion reports back through activity.updateListenerImpl.
                new DeleteItemExecutor(activity, DocItem.newInstance(activity.filePath), activity.updateListenerImpl).execute();
            }
        } else if (menuId == R.id.menu_save_via_google_drive) {
            ShareItemExecutor.newInstance(activity, activity.filePath, "com.google.android.apps.docs").execute();
        }
    }
}
