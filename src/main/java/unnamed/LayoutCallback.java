/*
 * Global-layout listener that re-checks a popup-like target after each layout pass and shows or
 * dismisses it. The kind byte picks the target type and behaviour. Kind 0 is an AppCompatSpinner,
 * 1 an AnchoredDropdown, 2 a CascadingPopup, and any other value a StandardPopup. Only kind 0
 * unregisters itself; the others stay attached.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;

public final class LayoutCallback implements ViewTreeObserver.OnGlobalLayoutListener {

        public final Object target;
        /**
         * Must match the runtime type of target, or the cast in onGlobalLayout throws
         * ClassCastException.
         */
        public final byte kind;

        public LayoutCallback(byte kind, Object target) {
            this.kind = kind;
            this.target = target;
        }

        @Override
        public final void onGlobalLayout() {
            switch (kind) {
                case 0:
                    AppCompatSpinner spinner = (AppCompatSpinner) target;
                    if (!spinner.getInternalPopup().a()) {
                        spinner.f.j(spinner.getTextDirection(), spinner.getTextAlignment());
                    }
                    ViewTreeObserver vto = spinner.getViewTreeObserver();
                    if (vto != null) {
                        // Removing itself makes the spinner branch act once per registration.
                        vto.removeOnGlobalLayoutListener(this);
                    }
                    return;
                case 1:
                    AnchoredDropdown dialog = (AnchoredDropdown) target;
                    View anchor = dialog.anchor;
                    // getGlobalVisibleRect fills dialog.visibleRect and returns false when the
                    // anchor is fully clipped. The dropdown is shown only if the anchor is
                    // attached and partly visible.
                    if (anchor.isAttachedToWindow() && anchor.getGlobalVisibleRect(dialog.visibleRect)) {
                        dialog.prepareForShow();
                        dialog.show();
                    } else {
                        dialog.dismiss();
                    }
                    return;
                case 2:
                    CascadingPopup cascading = (CascadingPopup) target; {
                    ArrayList items = cascading.menus;
                    if (cascading.isShowing() && items.size() > 0) {
                        // Only the first menu's modal flag is checked. Modal windows are left
                        // untouched, neither reshown nor dismissed.
                        if (!((CascadingMenuEntry) items.get(0)).window.modal) {
                            View anchorView = cascading.anchorView;
                            if (anchorView != null && anchorView.isShown()) {
                                int size = items.size();
                                // Re-shows every cascaded window, so each one repositions against
                                // the moved anchor.
                                for (int index = 0; index < size; index++) {
                                    ((CascadingMenuEntry) items.get(index)).window.show();
                                }
                            } else {
                                // The anchor is gone or hidden, so the whole cascade is dismissed.
                                cascading.dismiss();
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                default:
                    StandardPopup menuPopupHelper = (StandardPopup) target; {
                    ListPopup popupWindow = menuPopupHelper.popup;
                    // Modal popups and popups that are not showing are left as they are.
                    if (menuPopupHelper.isShowing() && !popupWindow.modal) {
                        View anchorView2 = menuPopupHelper.anchorView;
                        if (anchorView2 != null && anchorView2.isShown()) {
                            popupWindow.show();
                        } else {
                            menuPopupHelper.dismiss();
                        }
                        return;
                    }
                    return;
                }
            }
        }
    }
