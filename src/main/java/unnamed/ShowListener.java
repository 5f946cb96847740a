// Runs when an action sheet's dialog shows: the sheet opens fully, and settings and modern sheets are fitted to
// 85% of the visible window height.
package unnamed;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class ShowListener implements DialogInterface.OnShowListener {
    public final ActionSheetFragment fragment;
    public final ActionMenuDialog config;
    public final DialogHandle dialog;

    public ShowListener(ActionSheetFragment fragment, ActionMenuDialog config, DialogHandle dialog) {
        this.fragment = fragment;
        this.config = config;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface shown) {
        // Skipping the collapsed state and asking for STATE_EXPANDED opens the sheet at full
        // height, and a downward drag then hides it instead of stopping at a peek height.
        BottomSheetBehavior<?> behavior = dialog.getBehavior();
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Stored before the layout checks, so the fragment gets the behavior for plain sheets too.
        fragment.sheetBehavior = behavior;
        View sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        // Plain sheets, a missing sheet view or a missing window stop here with only the expansion
        // applied.
        if (sheet == null || !(config.modernLayout || config.settingsLayout) || dialog.getWindow() == null) return;
        Rect visible = new Rect();
        // The visible display frame leaves out the system bars and keyboard, so its height is what
        // the sheet is fitted against.
        dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
        fragment.layoutTarget = sheet;
        ActionSheetFragment.adjustSheetHeight(fragment, sheet, dialog, visible.height());
    }
}
