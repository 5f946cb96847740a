/* Table picker of the pivot details sheet: choosing another table loads its records from the first one. */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import net.telrario.officereader.ui.fragments.dialogs.PivotDetailsDialogFragment;

public final class PivotPickerListener implements AdapterView.OnItemSelectedListener {
    public final PivotDetailsDialogFragment fragment;

    public PivotPickerListener(PivotDetailsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        PivotDetailsDialogFragment fragment = this.fragment;
        // Reselecting the current table, or a position outside the list, is ignored. This also
        // absorbs the callback for the index that PivotResultTask sets together with
        // selectedIndex.
        if (position == fragment.selectedIndex || position < 0 || position >= fragment.tables.size()) return;
        fragment.selectedIndex = position;
        // The stored key lets a later discovery find this table again by sheet, name and range.
        fragment.pivotTableKey = PivotResultTask.tableKey(fragment.tables.get(position));
        // A newly chosen table always starts at its first record.
        fragment.recordOffset = 0;
        fragment.loadSelectedTable();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
