/*
 * Drives the document viewer's options bottom sheet: when the sheet opens it pins the screen
 * orientation and restyles each option, and when an item is picked it flips the matching per-file
 * preference and applies it to the activity at once. All state lives on the owning
 * ViewOfficeActivity. That includes the optionService and rememberService stores keyed by
 * filePath, and fields such as verticalScrolling, showScrollbar and totalPageCount that bindMenu
 * reads to choose icons and enabled states. Spreadsheet items open dialog fragments instead of
 * toggling, and the page-direction item works differently for Word and Presentation views.
 */
package net.telrario.officereader.ui.activities;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import java.util.List;

import net.telrario.office.pg.control.PGControl;
import net.telrario.office.pg.control.Presentation;
import net.telrario.office.ss.control.Spreadsheet;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.wp.control.WPControl;
import net.telrario.office.wp.control.Word;
import net.telrario.officereader.R;
import net.telrario.officereader.ui.ViewOptionMenus;
import net.telrario.officereader.ui.fragments.dialogs.PivotDetailsDialogFragment;
import net.telrario.officereader.ui.fragments.dialogs.SpreadsheetRowGroupsDialogFragment;
import net.telrario.officereader.utils.DrawableUtils;

import unnamed.ActivityHelper;
import unnamed.BottomSheetCallback;
import unnamed.StringUtils2;
import unnamed.StyledText;
import unnamed.ActionSheetFragment;
import unnamed.SheetRefreshCallback;
import unnamed.TouchGestureTracker;

/**
 * Encapsulated bottom sheet callback for ViewOfficeActivity.
 * Handles menu binding, item highlighting, and action dispatch.
 */
public final class ViewOfficeMenuCallback implements BottomSheetCallback, SheetRefreshCallback {

    /**
     * Owning viewer; every preference read, toggle and UI update goes through this reference, so
     * the callback keeps no state of its own.
     */
    public final ViewOfficeActivity activity;

    public ViewOfficeMenuCallback(ViewOfficeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSheetShown(ActionSheetFragment sheet, Object userData) {
        // Orientation stays fixed while the sheet is open; onSheetDismissed hands orientation
        // handling back to the activity.
        ActivityHelper.lockOrientation(activity.getActivity());
        // Items are restyled every time the sheet appears, so icons and highlights reflect toggles
        // made since it was last shown.
        bindMenu(sheet);
    }

    @Override
    public final void onSheetDismissed(ActionSheetFragment sheet, Object userData, int action) {
        // Undoes the temporary lock from onSheetShown by letting the activity apply its own
        // orientation rule again.
        activity.restoreReadingOrientationPolicy();
    }

    @Override
    public final void onSheetItemSelected(ActionSheetFragment sheet, MenuItem item, Object userData) {
        // Only the row-group and pivot branches close the sheet themselves; the toggle branches
        // leave it open.
        final int menuId = item.getItemId();

        if (menuId == R.id.menu_excel_row_groups) {
            // The sheet is dismissed before any readiness check, so a click that fails the checks
            // still closes it without showing anything.
            sheet.dismiss();
            // A dialog opens only when the activity can show dialogs, the document has loaded and
            // the F call on the tag returns null; the same tag string is passed to show below, so
            // both occurrences must stay identical.
            if (activity.isReadyForDialogs() && activity.isDocumentReady()
                    && activity.getSupportFragmentManager().findFragmentByTag("spreadsheet_row_groups") == null) {
                Spreadsheet excelControl = activity.getSpreadsheet3();
                // Either the spreadsheet control or its sheet view may be absent, in which case
                // sheetInfo becomes null and nothing opens.
                Sheet sheetInfo = excelControl != null && excelControl.getSheetView() != null ? excelControl.getSheetView().getCurrentSheet() : null;
                // The current sheet must have finished loading without failure, because the dialog
                // is created with that sheet's name.
                if (sheetInfo != null && sheetInfo.isAccomplished() && !sheetInfo.isFailed()) {
                    SpreadsheetRowGroupsDialogFragment dialogFragment = SpreadsheetRowGroupsDialogFragment.newInstance(activity.filePath, sheetInfo.getSheetName());
                    dialogFragment.show(activity.getSupportFragmentManager(), "spreadsheet_row_groups");
                }
            }
        } else if (menuId == R.id.menu_excel_pivot_details) {
            sheet.dismiss();
            // Pivot details also require an Excel XML file, the same rule bindMenu uses to enable
            // the item.
            if (activity.isReadyForDialogs() && activity.isOoxmlSpreadsheet()
                    && activity.getSupportFragmentManager().findFragmentByTag("spreadsheet_pivot_details") == null) {
                Spreadsheet excelControl = activity.getSpreadsheet3();
                Sheet sheetInfo = excelControl != null && excelControl.getSheetView() != null ? excelControl.getSheetView().getCurrentSheet() : null;
                if (sheetInfo != null && sheetInfo.isAccomplished() && !sheetInfo.isFailed()) {
                    // When StringUtils2.hasText accepts alternatePath, that path goes to the dialog
                    // instead of filePath; otherwise filePath is used.
                    String pivotSourcePath = StringUtils2.hasText(activity.overrideSourcePath)
                            ? activity.overrideSourcePath
                            : activity.filePath;
                    PivotDetailsDialogFragment dialogFragment = PivotDetailsDialogFragment.newInstance(
                            pivotSourcePath,
                            sheetInfo.getSheetName(),
                            sheetInfo.getActiveCellRow(),
                            sheetInfo.getActiveCellColumn());
                    dialogFragment.show(activity.getSupportFragmentManager(), "spreadsheet_pivot_details");
                }
            }
        } else if (menuId == R.id.menu_view_screen_always_on) {
            // Reads the stored per-file value, saves its inverse and applies that inverse to the
            // window immediately; e.g. stored false becomes true and setKeepScreenOn(true) is
            // called.
            boolean isScreenAlwaysOn = activity.optionService.isScreenAlwaysOn(activity.filePath);
            activity.optionService.setScreenAlwaysOnOption(activity.filePath, !isScreenAlwaysOn);
            activity.setKeepScreenOn(!isScreenAlwaysOn);
        } else if (menuId == R.id.menu_view_lock_screen) {
            boolean isOrientationLocked = activity.rememberService.isLockOrientation(activity.filePath);
            // The stored flag picks the direction: a locked file is unlocked and the flag cleared,
            // an unlocked one is locked and the flag set, so the stored value always matches the
            // last call made.
            if (isOrientationLocked) {
                ActivityHelper.unlockOrientation(activity);
                activity.rememberService.setLockOrientation(activity.filePath, false);
            } else {
                ActivityHelper.lockOrientation(activity);
                activity.rememberService.setLockOrientation(activity.filePath, true);
            }
        } else if (menuId == R.id.menu_view_page_orientation) {
            final TouchGestureTracker touchEventTracker = activity.gestureTracker;
            final View wordView = activity.currentView;
            // Only Word and Presentation views react; for any other currentView this item does
            // nothing.
            if (wordView instanceof Word) {
                final Word wpControl = (Word) wordView;
                // Requires a loaded document whose main control has a WPControl as its app
                // control, otherwise the toggle is skipped and nothing is stored.
                if (activity.isDocumentReady()
                        && activity.mainControl != null && activity.mainControl.getAppControl() instanceof WPControl) {
                    // Selections are cleared before the direction flips, and touch tracking is
                    // reset right after, so nothing from the previous scroll direction remains
                    // active during the relayout.
                    activity.clearSelections();
                    // Flips and persists the direction; e.g. true becomes false, so actionEvent
                    // below receives 2.
                    activity.verticalScrolling = !activity.verticalScrolling;
                    activity.rememberService.setVerticalOrientation(activity.filePath, activity.verticalScrolling);
                    touchEventTracker.reset();
                    StableReadingChrome chrome = activity.stableChrome;
                    // readingChrome may be null; when present it is enabled only while scrolling
                    // vertically.
                    if (chrome != null)
                        chrome.setEnabled(activity.verticalScrolling);
                    // 0 for vertical paging, 2 for horizontal paging
                    activity.mainControl.actionEvent(WPControl.SWITCH_VIEW, activity.verticalScrolling ? 0 : 2);
                    // When a print view exists, its list view is bound again after the mode
                    // change.
                    if (wpControl.getPrintWord() != null) {
                        activity.bindPrintListView(wpControl.getPrintWord().getListView());
                    }
                    wpControl.getCurrentPageNumber();
                    wpControl.getPageCount();
                    // Relayout uses the current scrollbar preference, and the screen-mode update
                    // is scheduled last.
                    activity.refreshWordPages(activity.scrollbarVisible);
                    activity.updateScreenModeVisibility();
                }
            } else if ((wordView instanceof Presentation)) {
                final Presentation ppControl = (Presentation) wordView;
                // Presentations must also be out of slideshow and have a print-mode list view,
                // because the flip reaches the slides through that list view.
                if (activity.isDocumentReady()
                        && activity.mainControl != null && activity.mainControl.getAppControl() instanceof PGControl
                        && !ppControl.isSlideShow()
                        && ppControl.getPrintMode() != null
                        && ppControl.getPrintMode().getListView() != null) {
                    activity.clearSelections();
                    activity.verticalScrolling = !activity.verticalScrolling;
                    activity.rememberService.setVerticalOrientation(activity.filePath, activity.verticalScrolling);
                    touchEventTracker.reset();
                    StableReadingChrome chrome = activity.stableChrome;
                    if (chrome != null)
                        chrome.setEnabled(activity.verticalScrolling);
                    // Unlike the Word branch, no actionEvent is sent; the direction change is
                    // delivered only by this list view call.
                    ppControl.getPrintMode().getListView().onPageMovingDirectionChanged();
                    activity.updateScreenModeVisibility();
                }
            }
        } else if (menuId == R.id.menu_view_volume_control) {
            boolean enabled = activity.rememberService.isVolumeControlEnabled(activity.filePath);
            // Only the stored flag is flipped; this callback applies nothing else for volume
            // control right away.
            activity.rememberService.setVolumeControlEnabled(activity.filePath, !enabled);
        } else if (menuId == R.id.menu_view_scrollbar) {
            // Persists the inverse, mirrors it into activity.showScrollbar and relayouts with it
            // so the change is visible at once.
            boolean showScrollbar = activity.rememberService.isShowScrollbar(activity.filePath);
            activity.rememberService.setShowScrollbar(activity.filePath, !showScrollbar);
            activity.scrollbarVisible = !showScrollbar;
            activity.refreshWordPages(activity.scrollbarVisible);
        } else if (menuId == R.id.menu_view_page_number) {
            boolean isShowPageNumber = activity.rememberService.isShowPageNumber(activity.filePath);
            activity.rememberService.setShowPageNumber(activity.filePath, !isShowPageNumber);
            // Both branches set pageNumberVisible to the inverse of the value read above; e.g.
            // stored true becomes false and updatePageNumberItem receives false.
            if (isShowPageNumber) {
                activity.showPageNumber = false;
                activity.updatePageNumberItem(false);
            } else {
                activity.showPageNumber = true;
                activity.updatePageNumberItem(true);
            }
        } else if (menuId == R.id.menu_view_night_mode) {
            final boolean isDarkMode = activity.rememberService.isDarkMode(activity.filePath);
            activity.rememberService.setDarkMode(activity.filePath, !isDarkMode);
            // Night mode is persisted per file and applied at once with the new value.
            activity.applyNightMode(!isDarkMode);
        } else if (menuId == R.id.menu_view_note) {
            boolean isShowNote = activity.rememberService.isShowNote(activity.filePath);
            activity.rememberService.setShowNote(activity.filePath, !isShowNote);
            // Slide notes follow the same pattern: read the stored value, store its inverse, apply
            // the inverse.
            activity.updateSlideNote(!isShowNote);
        }
    }

    /**
     * Bind the menu to show correct icons and states.
     */
    @Override
    public final void bindMenu(ActionSheetFragment sheet) {
        // The highlight color comes from the current file path, so checked items take a color that
        // depends on the document being viewed.
        final int iconColorResId = DrawableUtils.getColorResId(activity.getCurrentFilePath());
        final int highlightColor = activity.getColor(iconColorResId);

        // The orientation item's value is set from verticalScrolling before the per-item loop
        // runs.
        ViewOptionMenus.setOrientationValue(activity.mContext, sheet, activity.verticalScrolling);

        final List menuItems = sheet.getMenuItems();
        MenuItem item;
        for (int ix = 0; ix < menuItems.size(); ix++) {
            item = (MenuItem) menuItems.get(ix);
            int itemId = item.getItemId();
            final CharSequence itemTitle = item.getTitle();
            if (itemTitle != null) {
                // Converting the title to a plain String drops styling from an earlier bind, so an
                // item toggled off does not keep a stale highlight.
                item.setTitle(itemTitle.toString());
            }

            // Every item starts enabled; the branches below disable only what the current document
            // cannot use.
            item.setEnabled(true);
            // Runs before the branches because they read item.isChecked() to choose between
            // highlighted and plain styling.
            ViewOptionMenus.bindState(item, activity.optionService, activity.rememberService, activity.filePath);

            if (itemId == R.id.menu_excel_row_groups) {
                Spreadsheet excelControl = activity.getSpreadsheet3();
                Sheet sheetInfo = excelControl != null && excelControl.getSheetView() != null
                        ? excelControl.getSheetView().getCurrentSheet()
                        : null;
                boolean supported = sheetInfo != null && sheetInfo.isAccomplished() && !sheetInfo.isFailed();
                // The short-circuit keeps getRowOutlineGroups from being called on a null or
                // unfinished sheet; the item is enabled only when the loaded sheet has at least
                // one row outline group.
                item.setEnabled(supported && !sheetInfo.getRowOutlineGroups().isEmpty());
                // The icon color follows the enabled state just set: the file's color when
                // enabled, the disabled color otherwise.
                item.setIcon(DrawableUtils.getDrawable(activity.mContext, R.drawable.ic_contents_list_24dp, item.isEnabled() ? iconColorResId : R.color.disabled_color));
            } else if (itemId == R.id.menu_excel_pivot_details) {
                item.setEnabled(activity.isOoxmlSpreadsheet());
                item.setIcon(DrawableUtils.getDrawable(activity.mContext, R.drawable.ic_info_file_24dp, item.isEnabled() ? iconColorResId : R.color.disabled_color));
            } else if (itemId == R.id.menu_view_screen_always_on) {
                final boolean isChecked = item.isChecked();
                Context mContext = activity.mContext;
                if (isChecked) {
                    item.setIcon(DrawableUtils.getDrawable(mContext, R.drawable.ic_screen_always_on_on_24dp, iconColorResId));
                    item.setTitle(StyledText.buildColored(item.getTitle(), highlightColor, true));
                } else {
                    item.setIcon(DrawableUtils.getDrawable(mContext, R.drawable.ic_screen_always_on_24dp));
                }
            } else if (itemId == R.id.menu_view_page_break) {
                // With totalPageCount 0 or 1 the item is greyed out; with 2 or more it is
                // explicitly enabled again with a plain icon.
                if (activity.totalPages <= 1) {
                    applyDisabledState(R.drawable.ic_page_break_24dp, item);
                } else {
                    item.setEnabled(true);
                    item.setIcon(DrawableUtils.getDrawable(activity.mContext, R.drawable.ic_page_break_24dp));
                }
            } else if (itemId == R.id.menu_view_lock_screen) {
                final boolean isChecked = item.isChecked();
                Context mContext = activity.mContext;
                if (isChecked) {
                    item.setIcon(DrawableUtils.getDrawable(mContext, R.drawable.ic_screen_lock_24dp, iconColorResId));
                    item.setTitle(StyledText.buildColored(item.getTitle(), highlightColor, true));
                } else {
                    item.setIcon(DrawableUtils.getDrawable(mContext, R.drawable.ic_screen_lock_24dp));
                }
            } else if (itemId == R.id.menu_view_page_orientation) {
                if (activity.totalPages <= 1) {
                    // A single-page document still shows which direction is active, but with the
                    // disabled icon variant and a title in the disabled color.
                    item.setEnabled(false);
                    Context mContext = activity.mContext;
                    if (activity.verticalScrolling) {
                        item.setIcon(DrawableUtils.getDrawable(mContext, R.drawable.ic_alignment_vertical_disabled_24dp));
                    } else {
                        item.setIcon(DrawableUtils.getDrawable(mContext, R.drawable.ic_alignment_horizontal_disabled_24dp));
                    }
                    item.setTitle(StyledText.buildColored(item.getTitle(), activity.getColor(R.color.disabled_color), false));
                } else {
                    Context mContext = activity.mContext;
                    if (activity.verticalScrolling) {
                        item.setIcon(DrawableUtils.getDrawable(mContext, R.drawable.ic_alignment_vertical_24dp));
                    } else {
                        item.setIcon(DrawableUtils.getDrawable(mContext, R.drawable.ic_alignment_horizontal_24dp));
                    }
                }
            } else if (itemId == R.id.menu_view_volume_control) {
                // Volume control and the scrollbar use the same threshold: disabled when
                // totalPageCount is 1 or less, otherwise highlighted only when checked.
                if (activity.totalPages <= 1) {
                    applyDisabledState(R.drawable.ic_volume_plus_minus_24dp, item);
                } else {
                    final boolean isChecked = item.isChecked();
                    Context mContext = activity.mContext;
                    if (isChecked) {
                        item.setIcon(DrawableUtils.getDrawable(mContext, R.drawable.ic_volume_plus_minus_24dp, iconColorResId));
                        item.setTitle(StyledText.buildColored(item.getTitle(), highlightColor, true));
                    } else {
                        item.setIcon(DrawableUtils.getDrawable(mContext, R.drawable.ic_volume_plus_minus_24dp));
                    }
                }
            } else if (itemId == R.id.menu_view_scrollbar) {
                if (activity.totalPages <= 1) {
                    applyDisabledState(R.drawable.ic_scrollbar_selector_24dp, item);
                } else {
                    final boolean isChecked = item.isChecked();
                    Context mContext = activity.mContext;
                    if (isChecked) {
                        item.setIcon(DrawableUtils.getDrawable(mContext, R.drawable.ic_scrollbar_selector_24dp, iconColorResId));
                        item.setTitle(StyledText.buildColored(item.getTitle(), highlightColor, true));
                    } else {
                        item.setIcon(DrawableUtils.getDrawable(mContext, R.drawable.ic_scrollbar_selector_24dp));
                    }
                }
            } else if (itemId == R.id.menu_view_page_number) {
                final boolean isChecked = item.isChecked();
                Context mContext = activity.mContext;
                if (isChecked) {
                    item.setIcon(DrawableUtils.getDrawable(mContext, R.drawable.ic_number_24dp, iconColorResId));
                    item.setTitle(StyledText.buildColored(item.getTitle(), highlightColor, true));
                } else {
                    item.setIcon(DrawableUtils.getDrawable(mContext, R.drawable.ic_number_24dp));
                }
            } else if (itemId == R.id.menu_view_night_mode) {
                final boolean isChecked = item.isChecked();
                Context mContext = activity.mContext;
                if (isChecked) {
                    item.setIcon(DrawableUtils.getDrawable(mContext, R.drawable.ic_night_mode_24dp, iconColorResId));
                    item.setTitle(StyledText.buildColored(item.getTitle(), highlightColor, true));
                } else {
                    item.setIcon(DrawableUtils.getDrawable(mContext, R.drawable.ic_night_mode_24dp));
                }
            } else if (itemId == R.id.menu_view_note) {
                final boolean isShowNote = item.isChecked();
                Context mContext = activity.mContext;
                if (isShowNote) {
                    item.setIcon(DrawableUtils.getDrawable(mContext, R.drawable.ic_note_24dp, iconColorResId));
                    item.setTitle(StyledText.buildColored(item.getTitle(), highlightColor, true));
                } else {
                    item.setIcon(DrawableUtils.getDrawable(mContext, R.drawable.ic_note_24dp));
                }
            }
        }//for loop
    }

    /**
     * Applies a visual disabled state to a menu item.
     */
    public final void applyDisabledState(int iconResId, MenuItem item) {
        item.setEnabled(false);
        item.setIcon(DrawableUtils.getDrawable(activity.mContext, iconResId, R.color.disabled_color));
        // The title is rebuilt from its current text, which bindMenu has already reduced to a
        // plain string.
        item.setTitle(StyledText.buildColored(item.getTitle(), activity.getColor(R.color.disabled_color), false));
    }
}
