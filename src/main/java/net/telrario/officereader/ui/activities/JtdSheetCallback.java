/*
 * Drives the action sheet of ViewJtdActivity. When the sheet is shown, it locks reading
 * orientation and sets item states. The star item's title and icon follow the favorite state,
 * shortcut is disabled for cached files, and delete is enabled for non-cached files or where
 * AppStoredCopyPolicy allows it. Selecting an item only records its id. The action runs on
 * dismissal, after orientation is restored and the id is reset, and only while the viewer is
 * alive.
 */
package net.telrario.officereader.ui.activities;

import android.view.MenuItem;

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
import unnamed.OfficeDocumentJson;

/** Action sheet callback for JTD viewing. */
public final class JtdSheetCallback implements BottomSheetCallback
{
    public final ViewJtdActivity activity;
    /**
     * Holds the id of the last enabled item chosen. 0 means no selection, and it matches no branch
     * in onSheetDismissed.
     */
    public int selectedItemId;

    public JtdSheetCallback(ViewJtdActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSheetShown(ActionSheetFragment fragment, Object tag)
    {
        OfficeDocumentJson.lockReadingOrientation(activity);
        updateMenuState(fragment);
    }

    @Override
    public void onSheetItemSelected(ActionSheetFragment fragment, MenuItem item, Object tag)
    {
        // Disabled items are not recorded, so their action cannot run on dismissal.
        if (item.isEnabled()) selectedItemId = item.getItemId();
    }

    @Override
    public void onSheetDismissed(ActionSheetFragment fragment, Object tag, int which)
    {
        activity.restoreReadingOrientationPolicy();
        // The id is copied and reset before the alive check. A later dismissal without a selection
        // therefore never repeats an earlier action.
        int itemId = selectedItemId;
        selectedItemId = 0;
        if (!activity.isViewerAlive()) return;
        if (itemId == R.id.menu_print)
        {
            PrintWebViewExecutor.newInstance(activity, activity.binding.webView, activity.filePath).execute();
        }
        else if (itemId == R.id.menu_properties)
        {
            ShowFileInfoExecutor.newInstance(activity, activity.filePath).execute();
        }
        else if (itemId == R.id.menu_create_shortcut && !ContentPathFinder.isCachedFile(activity, activity.filePath))
        {
            new CreateShortcutExecutor(activity, activity.filePath).execute();
        }
        else if (itemId == R.id.menu_add_starred)
        {
            // Favorite state is read at dismissal, so the action toggles the current state: a
            // starred file is unstarred and an unstarred one is starred.
            boolean isFavorite = new FavoritesService().isFavoriteFile(activity.filePath);
            if (isFavorite)
                new StarItemQuickRemoveExecutor(activity, activity.filePath).execute();
            else
                new StarItemQuickAddExecutor(activity, activity.filePath).execute();
        }
        else if (itemId == R.id.menu_delete)
        {
            if (!ContentPathFinder.isCachedFile(activity, activity.filePath)
                || AppStoredCopyPolicy.canOfferDelete(activity, activity.filePath))
            {
                new DeleteItemExecutor(activity, DocItem.newInstance(activity.filePath),
                    activity.updateListenerImpl).execute();
            }
        }
        else if (itemId == R.id.menu_save_via_google_drive)
        {
            // Shares the file with a fixed target app package.
            ShareItemExecutor.newInstance(activity, activity.filePath, "com.google.android.apps.docs").execute();
        }
    }

    /** Refreshes menu availability for the current document. */
    private void updateMenuState(ActionSheetFragment fragment)
    {
        boolean isCached = ContentPathFinder.isCachedFile(activity, activity.filePath);
        // Example: a non-cached file gives storedCopy true without consulting the policy, while a
        // cached file enables delete only when canOfferDelete returns true.
        boolean storedCopy = !isCached || AppStoredCopyPolicy.canOfferDelete(activity, activity.filePath);
        boolean isFavorite = new FavoritesService().isFavoriteFile(activity.filePath);
        // Only the star, shortcut and delete items are changed; other items keep their existing
        // state.
        for (MenuItem item : (List<MenuItem>) fragment.getMenuItems())
        {
            if (item.getItemId() == R.id.menu_add_starred)
            {
                item.setTitle(isFavorite ? R.string.lbl_remove_starred : R.string.lbl_add_starred);
                item.setIcon(isFavorite ? R.drawable.ic_star_remove_24dp : R.drawable.ic_star_plus_24dp);
            }
            if (item.getItemId() == R.id.menu_create_shortcut) item.setEnabled(!isCached);
            if (item.getItemId() == R.id.menu_delete) item.setEnabled(storedCopy);
        }
    }
}
