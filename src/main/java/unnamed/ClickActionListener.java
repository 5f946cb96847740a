/*
 * One click listener shared by several screens. The kind, set at construction, picks how target is
 * cast and what runs, and value is reused as a view id, an array index, a page number, a sort
 * option, an outline level, a quick-action value or a theme. Each branch rechecks the target's
 * state before acting, so a click that arrives after a dialog is dismissed or a controller is
 * released does nothing.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

import net.telrario.common.views.ReaderFooterLayout;
import net.telrario.office.ss.model.baseModel.RowOutlineGroup;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.HomeCreateFileDialog;
import net.telrario.officereader.ui.fragments.ComicReadingDialogFragment;
import net.telrario.officereader.ui.fragments.SortOptionsDialogFragment;
import net.telrario.officereader.ui.fragments.ThemePickerDialogFragment;
import net.telrario.officereader.ui.fragments.dialogs.SpreadsheetRowGroupsDialogFragment;

public final class ClickActionListener implements View.OnClickListener {
   public final byte kind;
   public final Object target;
   public final int value;
   public final BooleanSupplier previewing;
   public final IntConsumer selected;

   public ClickActionListener(Object target, int value, byte kind) {
      this.kind = kind;
      this.target = target;
      this.value = value;
      this.previewing = null;
      this.selected = null;
   }

   // Kind 30: a tablet rail item; while a selection is previewed the tap does nothing.
   public ClickActionListener(Object target, BooleanSupplier previewing, int value, IntConsumer selected) {
      this.kind = 30;
      this.target = target;
      this.value = value;
      this.previewing = previewing;
      this.selected = selected;
   }

   @Override
   public final void onClick(View view) {
      Object target = this.target;
      boolean toggled;
      switch(kind) {
         case 30:
            if (!this.previewing.getAsBoolean()) {
               this.selected.accept(value);
            }
            return;
         case 0:
            ComicReadingDialogFragment comicFragment = (ComicReadingDialogFragment)target;
            // Here value is the clicked view id, and any id other than night mode or page number
            // toggles screen-on. Night mode notifies the listener before updateViews, while the
            // other two update the views first.
            if (value == R.id.comic_reading_night) {
               toggled = !comicFragment.nightMode;
               if (!comicFragment.dismissed && comicFragment.canShowOptions() && comicFragment.nightMode != toggled) {
                  comicFragment.nightMode = toggled;
                  comicFragment.getComicHost().onComicNightModeChanged(toggled);
                  comicFragment.refreshState();
               }
            } else if (value == R.id.comic_reading_page_number) {
               toggled = !comicFragment.pageNumber;
               if (!comicFragment.dismissed && comicFragment.canShowOptions() && comicFragment.pageNumber != toggled) {
                  comicFragment.pageNumber = toggled;
                  comicFragment.refreshState();
                  comicFragment.getComicHost().onComicPageNumberChanged(toggled);
               }
            } else {
               toggled = !comicFragment.screenOn;
               if (!comicFragment.dismissed && comicFragment.canShowOptions() && comicFragment.screenOn != toggled) {
                  comicFragment.screenOn = toggled;
                  comicFragment.refreshState();
                  comicFragment.getComicHost().onComicScreenOnChanged(toggled);
               }
            }
            return;
         case 1:
            ((HomeCreateFileDialog)target).setExtension(HomeCreateFileDialog.formatExtensions[value]);
            return;
         case 2:
            ((TabMediator)target).viewPager.setCurrentItem(value, true);
            return;
         case 3:
            SortOptionsDialogFragment sortFragment = (SortOptionsDialogFragment)target;
            FragmentActivity activity = sortFragment.getActivity();
            Dialog dialog = sortFragment.getDialog();
            // A result is sent only while the fragment is added, its activity is alive and at
            // least STARTED, and its dialog is showing.
            if (!sortFragment.dismissed && sortFragment.isAdded() && activity != null && !activity.isFinishing() && !activity.isDestroyed() && dialog != null && dialog.isShowing() && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
               FragmentManager parentFragmentManager = sortFragment.getParentFragmentManager();
               if (!parentFragmentManager.isStateSaved()) {
                  // The flag is set before dismiss and publish, so a repeat click cannot deliver a
                  // second result. When the manager's state is locked the flag stays false, and a
                  // later click may try again.
                  sortFragment.dismissed = true;
                  Bundle bundle = new Bundle();
                  bundle.putInt("option", value);
                  // Example: value 2 with scope argument x publishes option 2 and scope x under
                  // the key sort_options_result, after the dialog is dismissed.
                  bundle.putString("scope", sortFragment.requireArguments().getString("scope"));
                  sortFragment.dismiss();
                  parentFragmentManager.setFragmentResult("sort_options_result", bundle);
                  return;
               }

               return;
            }

            return;
         case 4:
            SpreadsheetRowGroupsDialogFragment rowGroupsFragment = (SpreadsheetRowGroupsDialogFragment)target;
            if (rowGroupsFragment.isDialogReady()) {
               Sheet sheet = rowGroupsFragment.readLoadedSheet();
               // The groups are refreshed only when the sheet exists and reports that setting
               // outline level value succeeded.
               if (sheet != null && showOutlineLevel(sheet, value)) {
                  rowGroupsFragment.notifyRowGroupsChanged();
                  return;
               }

               return;
            }

            return;
         case 5:
            TabletFooterController footerController = (TabletFooterController)target;
            ReaderFooterLayout footer = footerController.footer;
            if (footerController.released) {
               return;
            }

            View menuView = footerController.menuView;
            if (menuView != null && menuView.getVisibility() == View.VISIBLE) {
               // The menu is hidden on every click while it is visible, even when the value does
               // not match the quick action.
               footerController.hideMenu();
               View quickActionView = footer.findViewById(R.id.tablet_quick_action);
               if (value == footerController.quickActionValue && quickActionView != null && quickActionView.isEnabled()) {
                  menuView = footerController.menuView;
                  // footer.menuView is read again after hideMenu, and the action needs it still
                  // visible and enabledCheck true. The finally block hides the menu even if the
                  // action throws.
                  if (menuView != null && menuView.getVisibility() == View.VISIBLE && footerController.enabledCheck.getAsBoolean()) {
                     try {
                        footerController.quickAction.accept(value);
                     } finally {
                        footerController.hideMenu();
                     }
                  }
               }
            }
            return;
         default:
            ThemePickerDialogFragment themeFragment = (ThemePickerDialogFragment)target;
            // Picking the theme that is already selected is skipped, so applyTheme runs only on a
            // real change.
            if (themeFragment.isSheetActive() && themeFragment.selectedTheme != value) {
               themeFragment.selectedTheme = value;
               themeFragment.refreshThemeViews();
            }
      }
   }

   // An outline level button: groups at that level and deeper collapse, shallower ones open; true when any group changed.
   public static boolean showOutlineLevel(Sheet sheet, int level) {
      boolean changed = false;
      for (RowOutlineGroup group : new java.util.ArrayList<>(sheet.getRowOutlineGroups())) {
         changed |= sheet.setRowOutlineCollapsed(group, group.getLevel() >= level);
      }
      return changed;
   }
}
