/*
 * Runs the options sheet of the HWP viewer. It fills the sheet's menu and refreshes it, restores
 * the sheet's saved scroll offset when the sheet is shown, and applies each toggled option to the
 * file's stored settings and to the open page. The load generation and WebView are captured at
 * construction and checked by isOptionsAvailable. After a reload or a WebView swap, item
 * selections do nothing and updateMenu disables the items. A page-orientation switch first stores
 * the reading position, then asks the page script to relay out and hands the outcome to
 * HwpOrientationCallback.
 */
package net.telrario.officereader.ui.activities;

import android.view.MenuItem;

import androidx.core.widget.NestedScrollView;

import com.talmelia.highlightjs.HighlightJsView;

import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.ViewOptionMenus;

import unnamed.TaggedRunnable;
import unnamed.SheetListener;
import unnamed.MenuHost;
import unnamed.WebViewHelper;
import unnamed.SheetRefreshCallback;

public final class ViewOptionsCallback implements SheetListener, SheetRefreshCallback, ScrollHolder {
    public final ViewHwpActivity activity;
    public final HighlightJsView highlightView;
    /**
     * Holds activity.loadGeneration as it was when this callback was built; a later reload changes
     * the activity's value and disables the options.
     */
    public final int startPage;

    public ViewOptionsCallback(ViewHwpActivity activity) {
        this.activity = activity;
        this.startPage = activity.loadGeneration;
        this.highlightView = activity.binding.webView;
    }

    @Override
    public void refresh(MenuHost sheet) {
        updateMenu(sheet);
    }

    @Override
    public void onSheetShown(MenuHost sheet, Object tag) {
        updateMenu(sheet);

        // The saved offset is used only once: it is reset to 0, so a later showing does not scroll
        // unless an offset is saved again.
        final int scrollY = activity.readingScrollY;
        activity.readingScrollY = 0;

        NestedScrollView scrollView = sheet.requireView().findViewById(R.id.scrollView);
        // An offset of 0 needs no restore; the restore is posted to run on a later pass of the UI
        // thread.
        if (scrollY > 0 && scrollView != null) {
            scrollView.post(new TaggedRunnable(this, sheet, scrollView, scrollY, (byte) 14));
        }
    }

    @Override
    public void onSheetItemSelected(MenuHost sheet, MenuItem menuItem, Object tag) {
        // Selections on a stale sheet or on a disabled item change no setting.
        if (!isOptionsAvailable() || !menuItem.isEnabled()) return;

        int menuId = menuItem.getItemId();
        // Each toggle reads the file's current value, stores the inverse, then applies it to the
        // live view where one applies.
        if (menuId == R.id.menu_view_night_mode) {
            boolean enabled = !activity.rememberService.isDarkMode(activity.filePath);
            activity.rememberService.setDarkMode(activity.filePath, enabled);
            activity.applyNightMode(enabled);
        } else if (menuId == R.id.menu_view_page_number) {
            activity.rememberService.setShowPageNumber(
                    activity.filePath, !activity.rememberService.isShowPageNumber(activity.filePath));
            activity.updatePageNumberMenu();
        } else if (menuId == R.id.menu_view_screen_always_on) {
            boolean keepOn = !activity.optionService.isScreenAlwaysOn(activity.filePath);
            activity.optionService.setScreenAlwaysOnOption(activity.filePath, keepOn);
            activity.setKeepScreenOn(keepOn);
        } else if (menuId == R.id.menu_view_lock_screen) {
            activity.rememberService.setLockOrientation(
                    activity.filePath, !activity.rememberService.isLockOrientation(activity.filePath));
            activity.restoreReadingOrientationPolicy();
        } else if (menuId == R.id.menu_view_volume_control) {
            activity.rememberService.setVolumeControlEnabled(
                    activity.filePath, !activity.rememberService.isVolumeControlEnabled(activity.filePath));
        } else if (menuId == R.id.menu_view_scrollbar) {
            activity.rememberService.setShowScrollbar(
                    activity.filePath, !activity.rememberService.isShowScrollbar(activity.filePath));
            activity.updateScrollHandle();
        } else if (menuId == R.id.menu_view_page_orientation) {
            boolean useHorizontal = !activity.horizontalMode;
            if (useHorizontal != activity.horizontalMode && activity.canJumpPages()) {
                // rev and token go to HwpOrientationCallback together with the new mode; the
                // pre-increment gives this action a fresh lastActionTime value.
                final int rev = activity.loadGeneration;
                final long token = ++activity.lastActionTime;
                final int currentPage = activity.currentPage;
                // When leaving vertical mode, the vertical scroll offset (at least 0) is stored as
                // the file's reading bookmark before the mode flips.
                if (!activity.horizontalMode) {
                    activity.savedScrollY = Math.max(0, activity.binding.webView.getScrollY());
                    activity.rememberService.setReadingBookmarkPosition(activity.filePath, activity.savedScrollY);
                }
                activity.horizontalMode = useHorizontal;
                activity.requestedPage = 0;
                activity.resetGestureState();
                activity.rememberService.setVerticalOrientation(activity.filePath, !useHorizontal);
                // When entering horizontal mode, the current page is stored as the file's
                // horizontal page.
                if (useHorizontal) {
                    activity.rememberService.setHwpHorizontalPage(activity.filePath, currentPage);
                }
                activity.updateScrollHandle();
                // With currentPage 3 going horizontal, the script is
                // Boolean(window.rhwpSetHorizontal&&window.rhwpSetHorizontal(true,3)); Boolean
                // yields false when the page defines no such function.
                WebViewHelper.evaluateJavascript(activity.binding.webView,
                        "Boolean(window.rhwpSetHorizontal&&window.rhwpSetHorizontal("
                                + useHorizontal + "," + currentPage + "))",
                        new HwpOrientationCallback(activity, rev, token, useHorizontal));
            }
        }
    }

    @Override
    public void onSheetDismissed(MenuHost sheet, Object tag, int dismissEvent) {
    }

    public void updateMenu(MenuHost sheet) {
        ViewOptionMenus.setOrientationValue(activity, sheet, !activity.horizontalMode);
        for (MenuItem menuItem : (List<MenuItem>) sheet.getMenuItems()) {
            ViewOptionMenus.bindState(menuItem, activity.optionService, activity.rememberService, activity.filePath);
            // Volume control also needs more than one page, so with pageCount 1 it stays disabled.
            menuItem.setEnabled(isOptionsAvailable()
                    && (menuItem.getItemId() != R.id.menu_view_volume_control || activity.pageCount > 1));
        }
    }

    public boolean isOptionsAvailable() {
        // All four checks must hold: the activity can jump pages, neither the generation nor the
        // WebView has changed, and the captured load is still current.
        return activity.canJumpPages()
                && startPage == activity.loadGeneration
                && highlightView == activity.binding.webView
                && activity.isCurrentLoad(startPage);
    }

    @Override
    public boolean isActive() {
        // A scroll restore through this holder applies only while the options are available.
        return isOptionsAvailable();
    }
}
