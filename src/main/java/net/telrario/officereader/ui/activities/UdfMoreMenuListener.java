/* The UDF viewer's "more" sheet: remembers the picked item and acts on it (file properties) once the sheet has closed. */
package net.telrario.officereader.ui.activities;

import android.view.MenuItem;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.ShowFileInfoExecutor;

import unnamed.MenuHost;
import unnamed.SheetListener;

/**
 * Keeps the picked item id between two sheet callbacks. Selection only records it, and dismissal
 * consumes it.
 */
public final class UdfMoreMenuListener implements SheetListener {
    public final ViewUdfActivity activity;
    public int selectedId;

    public UdfMoreMenuListener(ViewUdfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSheetShown(MenuHost sheet, Object tag) {
    }

    @Override
    public void onSheetItemSelected(MenuHost sheet, MenuItem item, Object tag) {
        // Disabled items leave the previous selection as it was.
        if (item.isEnabled()) selectedId = item.getItemId();
    }

    @Override
    public void onSheetDismissed(MenuHost sheet, Object tag, int reason) {
        // The orientation policy is restored on every dismissal, whatever was picked.
        activity.restoreReadingOrientationPolicy();
        // The id is read and cleared before acting, so a later dismissal without a new pick does
        // nothing.
        int id = selectedId;
        selectedId = 0;
        // File properties open only while the activity is still alive; other ids are ignored here.
        if (id == R.id.menu_properties && !activity.isFinishing() && !activity.isDestroyed())
            ShowFileInfoExecutor.newInstance(activity, activity.filePath, activity.updateListenerImpl).execute();
    }
}
