package net.telrario.officereader.ui;

import android.content.Context;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

import net.telrario.officereader.R;
import net.telrario.officereader.services.OptionService;
import net.telrario.officereader.services.RememberService;

import unnamed.DialogBuilder;
import unnamed.MenuHost;

/**
 * The viewers' reading-option menus: each option item shows the state stored for the open file.
 */
public final class ViewOptionMenus {
    private ViewOptionMenus() {
    }

    // A reading-options sheet for the menu, reporting its items to the callback.
    public static DialogBuilder create(Context context, int menuRes, Object callback) {
        DialogBuilder builder = new DialogBuilder(context, R.style.FileActionsDialogTheme);
        builder.setMenu(menuRes);
        builder.listener = callback;
        return builder;
    }

    // Checks an option item when its stored setting for filePath is on; other items are left as they are.
    public static void bindState(MenuItem item, OptionService optionService, RememberService rememberService,
            String filePath) {
        int id = item.getItemId();
        Boolean checked = null;
        if (id == R.id.menu_view_screen_always_on) {
            checked = optionService.isScreenAlwaysOn(filePath);
        } else if (id == R.id.menu_view_lock_screen) {
            checked = rememberService.isLockOrientation(filePath);
        } else if (id == R.id.menu_view_volume_control) {
            checked = rememberService.isVolumeControlEnabled(filePath);
        } else if (id == R.id.menu_view_night_mode) {
            checked = rememberService.isDarkMode(filePath);
        } else if (id == R.id.menu_view_scrollbar) {
            checked = rememberService.isShowScrollbar(filePath);
        } else if (id == R.id.menu_view_page_number) {
            checked = rememberService.isShowPageNumber(filePath);
        } else if (id == R.id.menu_view_page_break) {
            checked = rememberService.isShowPageBreak(filePath);
        } else if (id == R.id.menu_view_note) {
            checked = rememberService.isShowNote(filePath);
        } else if (id == R.id.menu_view_page_orientation) {
            checked = rememberService.isVerticalOrientation(filePath);
        }
        if (checked != null) {
            item.setCheckable(true);
            item.setChecked(checked);
        }
    }

    // The orientation item reads out its current direction (checked means vertical).
    public static void setOrientationValue(Context context, MenuHost sheet, boolean vertical) {
        for (Object entry : sheet.getMenuItems()) {
            MenuItem item = (MenuItem) entry;
            if (item.getItemId() == R.id.menu_view_page_orientation) {
                CharSequence value = context.getText(vertical ? R.string.lbl_view_vertical : R.string.lbl_view_horizontal);
                item.setCheckable(true);
                item.setChecked(vertical);
                MenuItemCompat.setContentDescription(item, item.getTitle() + ", " + value);
            }
        }
    }
}
