/*
 * Routes action-sheet events to a PDF or XDW viewer, chosen by which constructor was used. Showing
 * the sheet lets the viewer refresh its menu items and hide the promoted tablet action. Selecting
 * an enabled item while the viewer can act only records the item id. The action runs on dismissal,
 * so selection must come before dismissal to have any effect.
 */
package net.telrario.officereader.ui.activities;

import android.text.TextUtils;
import android.view.MenuItem;

import unnamed.ActionSheetFragment;
import unnamed.BottomSheetCallback;

public final class ViewerSheetCallback implements BottomSheetCallback {
    static final byte PDF = 0;
    static final byte XDW = 1;
    public final BaseViewerActivity host;
    public final String filePath;
    public final byte kind;
    /**
     * Zero means nothing selected; it is reset at each dismissal so a stored choice runs at most
     * once.
     */
    public int selectedItemId;

    public ViewerSheetCallback(ViewPdfActivity host) {
        kind = PDF;
        this.host = host;
        // The path is captured at construction so a dismissal after the viewer has switched files
        // can be detected.
        this.filePath = host.filePath;
    }

    public ViewerSheetCallback(ViewXdwActivity host) {
        kind = XDW;
        this.host = host;
        this.filePath = host.filePath;
    }

    @Override
    public final void onSheetShown(ActionSheetFragment sheet, Object key) {
        switch (kind) {
            case PDF -> {
                ViewPdfActivity activity = (ViewPdfActivity) host;
                activity.updateMenuItems(sheet.getMenuItems());
                activity.hidePromotedTabletAction(sheet.getMenuItems());
            }
            default -> {
                ViewXdwActivity activity = (ViewXdwActivity) host;
                activity.refreshMenuItems(sheet.getMenuItems());
                activity.hidePromotedTabletAction(sheet.getMenuItems());
            }
        }
    }

    @Override
    public final void onSheetItemSelected(ActionSheetFragment sheet, MenuItem item, Object key) {
        switch (kind) {
            case PDF -> {
                ViewPdfActivity activity = (ViewPdfActivity) host;
                if (activity.canShowDialog() && item.isEnabled()) {
                    // A later selection overwrites an earlier one; only the last survives to
                    // dismissal.
                    selectedItemId = item.getItemId();
                }
            }
            default -> {
                ViewXdwActivity activity = (ViewXdwActivity) host;
                if (activity.isInteractive() && item.isEnabled()) {
                    selectedItemId = item.getItemId();
                }
            }
        }
    }

    @Override
    public final void onSheetDismissed(ActionSheetFragment sheet, Object reason, int animationDuration) {
        // The selected action runs only after the sheet is gone, and only for the same file
        switch (kind) {
            case PDF -> {
                ViewPdfActivity activity = (ViewPdfActivity) host;
                int itemId = selectedItemId;
                selectedItemId = 0;
                // For example, an item picked while a.pdf was shown is discarded if the viewer has
                // since opened b.pdf.
                if (itemId != 0 && activity.canShowDialog() && TextUtils.equals(activity.filePath, filePath)) {
                    activity.onMenuAction(itemId);
                }
            }
            default -> {
                ViewXdwActivity activity = (ViewXdwActivity) host;
                int itemId = selectedItemId;
                selectedItemId = 0;
                // Same rule as the PDF branch: the id is cleared first and runs only if the viewer
                // is interactive and still shows the same file.
                if (itemId != 0 && activity.isInteractive() && TextUtils.equals(activity.filePath, filePath)) {
                    activity.handleMenuAction(itemId);
                }
            }
        }
    }
}
