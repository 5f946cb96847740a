/*
 * The ODS viewer's footer buttons, by kind: 0 prints the sheet shown in the WebView, 1 opens the
 * "more" sheet (star, shortcut, Drive, properties, delete), 2 the reading settings (dark mode and
 * screen-on). The "more" sheet hands its picked item to handleMenuAction once it has closed.
 */
package net.telrario.officereader.ui.activities;

import android.view.MenuItem;
import android.view.View;

import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.PrintWebViewExecutor;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

import unnamed.ActionSheetFragment;
import unnamed.BottomSheetCallback;
import unnamed.DialogBuilder;
import unnamed.WebViewHelper;

/**
 * The same instance is both the footer click listener and, for kind 1, the sheet's
 * itemClickListener, so pendingMenuItemId links onSheetItemSelected to onSheetDismissed.
 */
public final class OdsFooterButtonListener implements View.OnClickListener, BottomSheetCallback {
    public final ViewOdsActivity activity;
    public final byte kind;
    /** The item picked in the "more" sheet, run when the sheet closes; 0 when none. */
    public int pendingMenuItemId;

    public OdsFooterButtonListener(ViewOdsActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        ViewOdsActivity hv = activity;
        // The gate applies to all three kinds before any dialog or print job starts.
        if (!hv.canRunFragmentAction()) {
            return;
        }
        switch (kind) {
            case 0:
                // Printing is skipped when the WebView is no longer alive.
                if (WebViewHelper.isAlive(hv.binding.webView)) {
                    PrintWebViewExecutor.newInstance(hv, hv.binding.webView, hv.filePath).execute();
                }
                return;
            case 1: {
                // A sheet already shown under this tag blocks a second one, so a repeated tap
                // cannot stack sheets.
                if (hv.getSupportFragmentManager().findFragmentByTag("ods_more") != null) {
                    return;
                }
                DialogBuilder builder = new DialogBuilder(hv, R.style.FileActionsDialogTheme);
                builder.setMenu(R.menu.view_menu_office_more);
                builder.setTitle(R.string.md_more);
                builder.setHeader(hv.getString(R.string.md_more), hv.getString(R.string.lbl_close));
                builder.itemClickListener = this;
                builder.build().showNow(hv.getSupportFragmentManager(), "ods_more");
                return;
            }
            default:
                if (hv.getSupportFragmentManager().findFragmentByTag("ods_reading") != null) {
                    return;
                }
                // The reading dialog starts from the per-file dark-mode and screen-on values
                // stored for this path.
                MarkdownReadingDialogFragment.newSpreadsheetInstance(
                        hv.rememberService.isDarkMode(hv.filePath),
                        hv.optionService.isScreenAlwaysOn(hv.filePath))
                        .showNow(hv.getSupportFragmentManager(), "ods_reading");
        }
    }

    @Override
    public void onSheetShown(ActionSheetFragment sheet, Object tag) {
        // The activity adjusts the sheet's items before the user can pick one; the cast assumes
        // the sheet returns a list of MenuItem.
        activity.updateMenuItems((List<MenuItem>) sheet.getMenuItems());
    }

    @Override
    public void onSheetItemSelected(ActionSheetFragment sheet, MenuItem item, Object tag) {
        // Hidden or disabled items are ignored, and a later pick replaces an earlier one.
        if (item.isVisible() && item.isEnabled()) {
            pendingMenuItemId = item.getItemId();
        }
    }

    @Override
    public void onSheetDismissed(ActionSheetFragment sheet, Object tag, int reason) {
        // The field is read and then cleared, so each pick runs at most once. A dismissal without
        // a pick (0) runs nothing, and the action only starts after the sheet has closed.
        int itemId = pendingMenuItemId;
        pendingMenuItemId = 0;
        if (itemId != 0) {
            activity.handleMenuAction(itemId);
        }
    }
}
