/*
 * Builds and handles the PDF viewer's view-options bottom sheet. Each time the sheet is shown,
 * populateMenu re-binds every item from the per-file option and remember services. It then picks
 * an accent-tinted icon and title, a plain look or a disabled look from the checked state,
 * isPageView and the saved page count. Selecting an item flips the matching per-file setting and
 * applies it to the live PdfView, reconfiguring and reloading the document when the layout
 * changes.
 */
package net.telrario.officereader.ui.activities;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;

import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.ViewOptionMenus;
import net.telrario.officereader.ui.views.PdfReadingScrollHandle;

import unnamed.SpacingUtils;
import unnamed.SheetListener;
import unnamed.StyledText;
import unnamed.MenuHost;
import unnamed.SheetRefreshCallback;
import unnamed.ActivityHelper;
import unnamed.ScrollHandle;

public final class PdfMenuSheetCallback implements SheetListener, SheetRefreshCallback {

    public final ViewPdfActivity activity;

    public PdfMenuSheetCallback(ViewPdfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void populateMenu(MenuHost menuHost) {
        ViewPdfActivity activity = this.activity;
        // The colour resource id serves two roles: as a tint for getDrawable, and, resolved
        // through getColor, as the accent colour for titles of checked items.
        int iconColor = net.telrario.officereader.utils.DrawableUtils.getColorResId(activity.filePath);
        int iconColorValue = activity.getColor(iconColor);
        ViewOptionMenus.setOrientationValue(activity.mContext, menuHost, activity.rememberService.isVerticalOrientation(activity.filePath));
        List<MenuItem> menuItems = menuHost.getMenuItems();
        for (int i = 0; i < menuItems.size(); i++) {
            MenuItem item = menuItems.get(i);
            int itemId = item.getItemId();
            // Replacing the title with its plain-string form strips any colour span left by an
            // earlier showing, so re-populating never keeps a stale accent or disabled colour.
            if (item.getTitle() != null) {
                item.setTitle(item.getTitle().toString());
            }
            // Every item is re-enabled first because disableItem may have turned it off on an
            // earlier showing. Only the checks below disable items again.
            item.setEnabled(true);
            // The per-id branches below read item.isChecked() after bindState has run.
            ViewOptionMenus.bindState(item, activity.optionService, activity.rememberService, activity.filePath);
            // A checked toggle gets the accent-tinted icon and a coloured title. An unchecked one
            // keeps the untinted icon and the plain title restored above.
            if (itemId == R.id.menu_view_screen_always_on) {
                if (item.isChecked()) {
                    item.setIcon(net.telrario.officereader.utils.DrawableUtils
                            .getDrawable(activity.mContext, R.drawable.ic_screen_always_on_on_24dp, iconColor));
                    item.setTitle(StyledText.buildColored(item.getTitle(), iconColorValue, true));
                } else {
                    item.setIcon(net.telrario.officereader.utils.DrawableUtils
                            .getDrawable(activity.mContext, R.drawable.ic_screen_always_on_24dp));
                }
            } else if (itemId == R.id.menu_view_page_fit) {
                if (item.isChecked()) {
                    item.setIcon(net.telrario.officereader.utils.DrawableUtils
                            .getDrawable(activity.mContext, R.drawable.ic_fit_horizontal_24dp, iconColor));
                    item.setTitle(StyledText.buildColored(item.getTitle(), iconColorValue, true));
                } else {
                    item.setIcon(net.telrario.officereader.utils.DrawableUtils
                            .getDrawable(activity.mContext, R.drawable.ic_fit_horizontal_24dp));
                }
            } else if (itemId == R.id.menu_view_page_break) {
                // The page-break check comes from activity.isPageView rather than from
                // bindState.
                item.setChecked(activity.isPageView);
                // Page break, orientation and volume control need at least two pages. With
                // savedPageCount at 1 or 0 they are shown disabled.
                if (activity.savedPageCount <= 1) {
                    disableItem(R.drawable.ic_page_break_24dp, item);
                } else if (activity.isPageView) {
                    item.setIcon(net.telrario.officereader.utils.DrawableUtils
                            .getDrawable(activity.mContext, R.drawable.ic_page_break_24dp, iconColor));
                    item.setTitle(StyledText.buildColored(item.getTitle(), iconColorValue, true));
                } else {
                    item.setIcon(net.telrario.officereader.utils.DrawableUtils
                            .getDrawable(activity.mContext, R.drawable.ic_page_break_24dp, R.color.disabled_color));
                }
            } else if (itemId == R.id.menu_view_lock_screen) {
                if (item.isChecked()) {
                    item.setIcon(net.telrario.officereader.utils.DrawableUtils
                            .getDrawable(activity.mContext, R.drawable.ic_screen_lock_24dp, iconColor));
                    item.setTitle(StyledText.buildColored(item.getTitle(), iconColorValue, true));
                } else {
                    item.setIcon(net.telrario.officereader.utils.DrawableUtils
                            .getDrawable(activity.mContext, R.drawable.ic_screen_lock_24dp));
                }
            } else if (itemId == R.id.menu_view_page_orientation) {
                // Orientation is not a checked toggle: its icon shows the remembered direction,
                // and its title is never accented.
                boolean vertical = activity.rememberService.isVerticalOrientation(activity.filePath);
                if (activity.savedPageCount <= 1) {
                    if (vertical) {
                        disableItem(R.drawable.ic_alignment_vertical_disabled_24dp, item);
                    } else {
                        disableItem(R.drawable.ic_alignment_horizontal_disabled_24dp, item);
                    }
                } else if (vertical) {
                    item.setIcon(net.telrario.officereader.utils.DrawableUtils
                            .getDrawable(activity.mContext, R.drawable.ic_alignment_vertical_24dp));
                } else {
                    item.setIcon(net.telrario.officereader.utils.DrawableUtils
                            .getDrawable(activity.mContext, R.drawable.ic_alignment_horizontal_24dp));
                }
            } else if (itemId == R.id.menu_view_volume_control) {
                if (activity.savedPageCount <= 1) {
                    disableItem(R.drawable.ic_volume_plus_minus_24dp, item);
                } else if (item.isChecked()) {
                    item.setIcon(net.telrario.officereader.utils.DrawableUtils
                            .getDrawable(activity.mContext, R.drawable.ic_volume_plus_minus_24dp, iconColor));
                    item.setTitle(StyledText.buildColored(item.getTitle(), iconColorValue, true));
                } else {
                    item.setIcon(net.telrario.officereader.utils.DrawableUtils
                            .getDrawable(activity.mContext, R.drawable.ic_volume_plus_minus_24dp));
                }
            } else if (itemId == R.id.menu_view_scrollbar) {
                // The scrollbar needs only one page, so it is disabled only when savedPageCount is
                // 0 or below.
                if (activity.savedPageCount <= 0) {
                    disableItem(R.drawable.ic_scrollbar_selector_24dp, item);
                } else if (item.isChecked()) {
                    item.setIcon(net.telrario.officereader.utils.DrawableUtils
                            .getDrawable(activity.mContext, R.drawable.ic_scrollbar_selector_24dp, iconColor));
                    item.setTitle(StyledText.buildColored(item.getTitle(), iconColorValue, true));
                } else {
                    item.setIcon(net.telrario.officereader.utils.DrawableUtils
                            .getDrawable(activity.mContext, R.drawable.ic_scrollbar_selector_24dp));
                }
            } else if (itemId == R.id.menu_view_page_number) {
                // Page numbers depend on the page-break view rather than on the page count, so
                // they are disabled whenever isPageView is false.
                if (!activity.isPageView) {
                    disableItem(R.drawable.ic_number_24dp, item);
                } else if (item.isChecked()) {
                    item.setIcon(net.telrario.officereader.utils.DrawableUtils
                            .getDrawable(activity.mContext, R.drawable.ic_number_24dp, iconColor));
                    item.setTitle(StyledText.buildColored(item.getTitle(), iconColorValue, true));
                } else {
                    item.setIcon(net.telrario.officereader.utils.DrawableUtils
                            .getDrawable(activity.mContext, R.drawable.ic_number_24dp));
                }
            } else if (itemId == R.id.menu_view_night_mode) {
                if (item.isChecked()) {
                    item.setIcon(net.telrario.officereader.utils.DrawableUtils
                            .getDrawable(activity.mContext, R.drawable.ic_night_mode_24dp, iconColor));
                    item.setTitle(StyledText.buildColored(item.getTitle(), iconColorValue, true));
                } else {
                    item.setIcon(net.telrario.officereader.utils.DrawableUtils
                            .getDrawable(activity.mContext, R.drawable.ic_night_mode_24dp));
                }
            }
        }
    }

    /**
     * Disables the item and greys both its parts: the icon is tinted with disabled_color, and a
     * foreground span covers the whole title from 0 to its length. The title must be non-null
     * because its length is read. This span is what the plain-string reset in populateMenu strips
     * on the next showing.
     */
    public void disableItem(int iconResId, MenuItem item) {
        item.setEnabled(false);
        item.setIcon(net.telrario.officereader.utils.DrawableUtils
                .getDrawable(activity.mContext, iconResId, R.color.disabled_color));
        CharSequence title = item.getTitle();
        android.text.SpannableString disabledTitle = new android.text.SpannableString(title);
        disabledTitle.setSpan(
                new ForegroundColorSpan(activity.getColor(R.color.disabled_color)),
                0,
                title.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setTitle(disabledTitle);
    }

    @Override
    public void onSheetDismissed(MenuHost menuHost, Object selectedItem, int which) {
        // no-op
    }

    /**
     * Most branches read the current per-file value, store its negation and apply it to the
     * activity. As a result, populateMenu shows the new state the next time the sheet opens.
     */
    @Override
    public void onSheetItemSelected(MenuHost menuHost, MenuItem item, Object origin) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_view_screen_always_on) {
            boolean enabled = activity.optionService.isScreenAlwaysOn(activity.filePath);
            activity.optionService.setScreenAlwaysOnOption(activity.filePath, !enabled);
            activity.setKeepScreenOn(!enabled);
        } else if (itemId == R.id.menu_view_page_fit) {
            // Fit policy alternates between 0 and 1, and any stored value other than 0 becomes 0.
            // The selection is cleared and the view reconfigured before the reload so the new fit
            // takes effect.
            int fitPolicy = activity.rememberService.getFitPolicy(activity.filePath);
            if (fitPolicy == 0) {
                activity.rememberService.setFitPolicy(activity.filePath, 1);
            } else {
                activity.rememberService.setFitPolicy(activity.filePath, 0);
            }
            activity.binding.pdfView.clearSelection();
            activity.configurePdfView();
            activity.loadPdf();
        } else if (itemId == R.id.menu_view_page_break) {
            // isPageView is both the flag populateMenu reads and the value persisted, so the two
            // are kept equal before the view is rebuilt.
            activity.isPageView = !activity.isPageView;
            activity.rememberService.setShowPageBreak(activity.filePath, activity.isPageView);
            activity.configurePdfView();
            activity.loadPdf();
        } else if (itemId == R.id.menu_view_lock_screen) {
            // The lock state is read once, so the helper call and the stored value move together:
            // locked leads to unlock and stores false.
            boolean locked = activity.rememberService.isLockOrientation(activity.filePath);
            if (locked) {
                ActivityHelper.unlockOrientation(activity);
            } else {
                ActivityHelper.lockOrientation(activity);
            }
            activity.rememberService.setLockOrientation(activity.filePath, !locked);
        } else if (itemId == R.id.menu_view_page_orientation) {
            // The scroll direction changes only once a document is loaded; otherwise the selection
            // does nothing.
            if (activity.hasLoadedDocument()) {
                boolean vertical = activity.rememberService.isVerticalOrientation(activity.filePath);
                boolean newVertical = !vertical;
                activity.rememberService.setVerticalOrientation(activity.filePath, newVertical);
                // Snap and fling take the old vertical value, which equals the new horizontal
                // flag. For example, leaving vertical (true) turns snap and fling on for
                // horizontal paging, and pdfConfig mirrors the same values below.
                activity.resetPageState();
                activity.binding.pdfView.setPageSnap(vertical);
                activity.binding.pdfView.setPageFling(vertical);
                // The app-bar height and bottom inset are converted from dp here.
                // setScrollDirection passes them through SpacingUtils.dpToPx again, while
                // pdfConfig keeps the values converted once.
                int toolbarPadding = activity.dpToPx(activity.getAppBarHeight());
                int footerPadding = activity.dpToPx(activity.getBottomInset());
                activity.binding.pdfView.setScrollDirection(SpacingUtils.dpToPx(activity, toolbarPadding), SpacingUtils.dpToPx(activity, footerPadding), newVertical, vertical);
                activity.setBarsVisible(activity.systemUiVisible, false);
                activity.updateMargins();
                activity.updateScrollHandleInsets();
                activity.syncScrollHandle();
                activity.pdfConfig.swipeHorizontal = vertical;
                activity.pdfConfig.pageSnap = vertical;
                activity.pdfConfig.pageFling = vertical;
                activity.pdfConfig.autoSpacing = vertical;
                activity.pdfConfig.spacingTop = toolbarPadding;
                activity.pdfConfig.spacingBottom = footerPadding;
            }
        } else if (itemId == R.id.menu_view_volume_control) {
            boolean enabled = activity.rememberService.isVolumeControlEnabled(activity.filePath);
            activity.rememberService.setVolumeControlEnabled(activity.filePath, !enabled);
        } else if (itemId == R.id.menu_view_scrollbar) {
            // When the scrollbar was on, the old handle's layout is destroyed and no handle is
            // set. When it was off, any old layout is destroyed first, then a new
            // PdfReadingScrollHandle is attached and its insets and position are synced.
            boolean enabled = activity.rememberService.isShowScrollbar(activity.filePath);
            activity.rememberService.setShowScrollbar(activity.filePath, !enabled);
            if (enabled) {
                ScrollHandle oldHandle = activity.binding.pdfView.getScrollHandle();
                if (oldHandle != null) oldHandle.destroyLayout();
                activity.binding.pdfView.setScrollHandle(null);
                return;
            }
            ScrollHandle oldHandle = activity.binding.pdfView.getScrollHandle();
            if (oldHandle != null) oldHandle.destroyLayout();
            PdfReadingScrollHandle scrollHandle = new PdfReadingScrollHandle();
            scrollHandle.setupLayout(activity.binding.pdfView);
            activity.binding.pdfView.setScrollHandle(scrollHandle);
            activity.updateScrollHandleInsets();
            activity.syncScrollHandle();
        } else if (itemId == R.id.menu_view_page_number) {
            // Page number and night mode store the flipped value and apply it directly, without
            // reloading the document.
            boolean enabled = activity.rememberService.isShowPageNumber(activity.filePath);
            activity.rememberService.setShowPageNumber(activity.filePath, !enabled);
            activity.setPageNumberVisibility(!enabled);
        } else if (itemId == R.id.menu_view_night_mode) {
            boolean enabled = activity.rememberService.isDarkMode(activity.filePath);
            activity.rememberService.setDarkMode(activity.filePath, !enabled);
            activity.applyNightMode(!enabled);
        }
    }

    /**
     * Re-populating on every showing picks up changes made since the sheet was last open, such as
     * a new page count or a toggled setting.
     */
    @Override
    public void onSheetShown(MenuHost menuHost, Object origin) {
        populateMenu(menuHost);
    }
}
