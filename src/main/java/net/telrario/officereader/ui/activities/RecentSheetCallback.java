/*
 * Handles the view-options sheet of ViewOdsActivity. Showing the sheet locks reading orientation
 * and binds each item's state from the option and remember services for the current file.
 * Selecting an item immediately toggles night mode, orientation lock or keep-screen-on. Dismissal
 * restores the orientation policy.
 */
package net.telrario.officereader.ui.activities;

import android.view.MenuItem;

import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.ViewOptionMenus;

import unnamed.ActionSheetFragment;
import unnamed.BottomSheetCallback;
import unnamed.OfficeDocumentJson;
import unnamed.SheetRefreshCallback;
import unnamed.WebViewHelper;

public final class RecentSheetCallback implements BottomSheetCallback, SheetRefreshCallback
{
    public final ViewOdsActivity activity;

    public RecentSheetCallback(ViewOdsActivity a) { this.activity = a; }

    @Override
    public void onSheetShown(ActionSheetFragment sheet, Object tag)
    {
        OfficeDocumentJson.lockReadingOrientation(activity);
        bindMenuStates(sheet);
    }

    @Override
    public void onSheetItemSelected(ActionSheetFragment sheet, MenuItem item, Object tag)
    {
        // Selections are ignored while the activity cannot run fragment actions.
        if (!activity.canRunFragmentAction()) return;
        int id = item.getItemId();
        if (id == R.id.menu_view_night_mode)
        {
            // Night mode is stored per file and then pushed into the WebView by script, so the
            // page changes without a reload.
            boolean on = !activity.rememberService.isDarkMode(activity.filePath);
            activity.rememberService.setDarkMode(activity.filePath, on);
            WebViewHelper.evaluateJavascript(activity.binding.webView, activity.darkModeScript(on), null);
        }
        else if (id == R.id.menu_view_lock_screen)
        {
            // Only the stored orientation-lock flag is flipped here; this path applies no
            // orientation change.
            activity.rememberService.setLockOrientation(
                activity.filePath, !activity.rememberService.isLockOrientation(activity.filePath));
        }
        else if (id == R.id.menu_view_screen_always_on)
        {
            // The per-file option is stored first, then applied to the window with
            // setKeepScreenOn.
            boolean on = !activity.optionService.isScreenAlwaysOn(activity.filePath);
            activity.optionService.setScreenAlwaysOnOption(activity.filePath, on);
            activity.setKeepScreenOn(on);
        }
    }

    @Override
    public void onSheetDismissed(ActionSheetFragment sheet, Object tag, int dismissEvent)
    {
        activity.restoreReadingOrientationPolicy();
    }

    @Override
    public void bindMenuStates(ActionSheetFragment sheet)
    {
        // bindMenuStates also serves as the SheetRefreshCallback, so the same per-item binding is
        // used on show and on refresh.
        for (MenuItem item : (List<MenuItem>) sheet.getMenuItems())
            ViewOptionMenus.bindState(item, activity.optionService, activity.rememberService, activity.filePath);
    }
}
