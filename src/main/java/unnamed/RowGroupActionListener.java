/* Buttons of the row groups sheet: 0 closes it, 1 expands and 2 collapses every group of the sheet. */
package unnamed;

import android.view.View;

import net.telrario.office.ss.model.baseModel.RowOutlineGroup;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.officereader.ui.fragments.dialogs.SpreadsheetRowGroupsDialogFragment;

public final class RowGroupActionListener implements View.OnClickListener {
    public final byte kind;
    public final SpreadsheetRowGroupsDialogFragment fragment;

    public RowGroupActionListener(byte kind, SpreadsheetRowGroupsDialogFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 0) {
            fragment.dismiss();
            return;
        }
        // Expand and collapse do nothing until the dialog is ready and a loaded sheet is
        // available.
        if (!fragment.isDialogReady()) return;
        Sheet sheet = fragment.readLoadedSheet();
        if (sheet == null) return;
        boolean collapse = kind == 2;
        boolean changed = false;
        // The |= operator, not ||, so every group is still set after the first one that changed.
        for (RowOutlineGroup group : sheet.getRowOutlineGroups()) {
            changed |= sheet.setRowOutlineCollapsed(group, collapse);
        }
        // The fragment is notified at most once per tap, and not at all when every group already
        // had the requested state.
        if (changed) fragment.notifyRowGroupsChanged();
    }
}
