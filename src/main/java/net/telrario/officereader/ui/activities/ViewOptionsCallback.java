// The HWP viewer's reading options sheet: each item flips its per-file setting and applies it at once
// (night mode, page direction, orientation lock, scrollbar, page number, volume keys, screen on).
package net.telrario.officereader.ui.activities;

import android.view.MenuItem;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.ViewOptionMenus;

import unnamed.ActionSheetFragment;
import unnamed.BottomSheetCallback;

public final class ViewOptionsCallback implements BottomSheetCallback {
    public final ViewHwpActivity activity;

    public ViewOptionsCallback(ViewHwpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSheetShown(ActionSheetFragment sheet, Object tag) {
        ViewHwpActivity a = activity;
        ViewOptionMenus.setOrientationValue(a.mContext, sheet, !a.horizontalMode);
        for (Object item : sheet.getMenuItems()) {
            ViewOptionMenus.bindState((MenuItem) item, a.optionService, a.rememberService, a.filePath);
        }
    }

    @Override
    public void onSheetItemSelected(ActionSheetFragment sheet, MenuItem item, Object tag) {
        ViewHwpActivity a = activity;
        if (!a.canNavigate()) return;
        String path = a.filePath;
        int id = item.getItemId();
        if (id == R.id.menu_view_night_mode) {
            boolean dark = !a.rememberService.isDarkMode(path);
            a.rememberService.setDarkMode(path, dark);
            a.applyNightMode(dark);
        } else if (id == R.id.menu_view_page_orientation) {
            // The document is laid out again in the other direction.
            a.horizontalMode = !a.horizontalMode;
            a.rememberService.setVerticalOrientation(path, !a.horizontalMode);
            sheet.dismissAllowingStateLoss();
            a.loadDocument();
            return;
        } else if (id == R.id.menu_view_lock_screen) {
            a.rememberService.setLockOrientation(path, !a.rememberService.isLockOrientation(path));
            a.applyOrientationLock();
        } else if (id == R.id.menu_view_scrollbar) {
            a.rememberService.setShowScrollbar(path, !a.rememberService.isShowScrollbar(path));
            a.updateReadingScrollHandle();
        } else if (id == R.id.menu_view_page_number) {
            a.rememberService.setShowPageNumber(path, !a.rememberService.isShowPageNumber(path));
            a.updatePageNumberMenu();
        } else if (id == R.id.menu_view_volume_control) {
            a.rememberService.setVolumeControlEnabled(path, !a.rememberService.isVolumeControlEnabled(path));
        } else if (id == R.id.menu_view_screen_always_on) {
            boolean on = !a.optionService.isScreenAlwaysOn(path);
            a.optionService.setScreenAlwaysOnOption(path, on);
            a.setKeepScreenOn(on);
        }
        onSheetShown(sheet, tag);
    }

    @Override
    public void onSheetDismissed(ActionSheetFragment sheet, Object tag, int reason) {
        activity.reopenOptions = false;
    }
}
