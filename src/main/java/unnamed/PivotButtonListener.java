/* Buttons of the pivot details sheet: 0 closes, 1 and 2 page back and forward through the source records, 3 retries. */
package unnamed;

import android.view.View;

import net.telrario.officereader.ui.fragments.dialogs.PivotDetailsDialogFragment;

/**
 * All four buttons share this listener, and kind picks the action. Any kind above 2 acts as retry.
 */
public final class PivotButtonListener implements View.OnClickListener {
    public final PivotDetailsDialogFragment fragment;
    public final byte kind;

    public PivotButtonListener(PivotDetailsDialogFragment fragment, byte kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        PivotDetailsDialogFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                fragment.dismiss();
                break;
            case 1:
                // Paging is ignored while a load runs or before any page has arrived.
                if (fragment.loading || fragment.page == null) return;
                // Steps back one page size from the shown page, floored at 0. For example, offset
                // 40 with page size 25 gives 15, and offset 10 gives 0.
                fragment.recordOffset = Math.max(0, fragment.page.offset - fragment.page.pageSize);
                fragment.loadSelectedTable();
                break;
            case 2:
                // Goes forward only when the page reports more records, using the offset the page
                // itself supplies.
                if (fragment.loading || fragment.page == null || !fragment.page.hasMore) return;
                fragment.recordOffset = fragment.page.nextOffset;
                fragment.loadSelectedTable();
                break;
            default:
                // Without tables the discovery failed, else the page read did.
                if (fragment.tables.isEmpty()) fragment.refreshSource();
                else fragment.loadSelectedTable();
                break;
        }
    }
}
