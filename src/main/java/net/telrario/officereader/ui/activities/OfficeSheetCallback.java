package net.telrario.officereader.ui.activities;

import android.text.TextUtils;
import android.view.MenuItem;

import net.telrario.office.system.MainControl;

import unnamed.ActionSheetFragment;
import unnamed.BottomSheetCallback;

public final class OfficeSheetCallback implements BottomSheetCallback {
    public final ViewOfficeActivity activity;
    public final String filePath;
    public final MainControl mainControl;

    /**
     * File path and control are captured when the callback is built and compared again when the
     * sheet is dismissed.
     */
    public OfficeSheetCallback(ViewOfficeActivity host) {
        activity = host;
        filePath = activity.filePath;
        mainControl = activity.mainControl;
    }

    // 0 means no pending item. The id is buffered at the selection and only
    // dispatched once the sheet has closed (see onSheetDismissed).
    public int pendingMenuItemId;

    @Override
    public void onSheetShown(ActionSheetFragment sheet, Object tag) {
        activity.updateMoreMenu(sheet);
    }

    @Override
    public void onSheetItemSelected(ActionSheetFragment sheet, MenuItem item, Object tag) {
        // Hidden or disabled items are ignored. A later selection overwrites an earlier one, so
        // only the last one is dispatched.
        if (!activity.isReadyForDialogs() || !item.isVisible() || !item.isEnabled())
            return;
        pendingMenuItemId = item.getItemId();
    }

    @Override
    public void onSheetDismissed(ActionSheetFragment sheet, Object tag, int action) {
        // Dispatch the buffered menu action now that the sheet is closed, unless
        // another file or document control has been opened in the meantime.
        int itemId = pendingMenuItemId;
        // Cleared before dispatch, so one selection runs at most once.
        pendingMenuItemId = 0;
        if (itemId != 0
                && activity.isReadyForDialogs() && TextUtils.equals(filePath, activity.filePath)
                && mainControl == activity.mainControl)
            activity.onMenuAction(itemId);
    }
}
