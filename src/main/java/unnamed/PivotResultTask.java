/* Main-thread step after a pivot load: kind 3 shows the discovered tables, 2 shows a page of source records, 0 a failed page read; applied only while the task is still current. */
package unnamed;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.telrario.office.fc.xls.Reader.PivotTableDetails;
import net.telrario.office.system.LatestTaskExecutor;
import net.telrario.officereader.R;
import net.telrario.officereader.ui.fragments.dialogs.PivotDetailsDialogFragment;

public final class PivotResultTask implements Runnable {
    public final PivotDetailsDialogFragment fragment;
    public final LatestTaskExecutor executor;
    public final long token;
    public final View root;
    public final Object result;
    public final byte kind;

    public PivotResultTask(PivotDetailsDialogFragment fragment, LatestTaskExecutor executor, long token, View root,
                           Object result, byte kind) {
        this.fragment = fragment;
        this.executor = executor;
        this.token = token;
        this.root = root;
        this.result = result;
        this.kind = kind;
    }

    /** Identifies a table across recreation: its sheet, name and range. */
    public static String tableKey(PivotTableDetails.Table table) {
        return table.sheetName + "\u0000" + table.name + "\u0000" + table.reference;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        PivotDetailsDialogFragment fragment = this.fragment;
        if (!fragment.isTaskCurrent(executor, token, root)) return;
        if (kind == 0 || result == null) {
            fragment.showMessage(R.string.err_msg_load_file, true);
        } else if (kind == 2) {
            PivotTableDetails.Page page = (PivotTableDetails.Page) result;
            fragment.loading = false;
            fragment.page = page;
            fragment.recordOffset = page.offset;
            fragment.recordsAdapter.page = page;
            fragment.recordsAdapter.notifyDataSetChanged();
            ((RecyclerView) root.findViewById(R.id.pivot_details_records)).scrollToPosition(0);
            TextView status = root.findViewById(R.id.pivot_details_status);
            status.setText(R.string.pivot_details_no_rows);
            status.setVisibility(page.rows.isEmpty() ? View.VISIBLE : View.GONE);
            ((TextView) root.findViewById(R.id.pivot_details_range)).setText(page.rows.isEmpty() ? ""
                    : fragment.getString(R.string.pivot_details_range, page.offset + 1, page.nextOffset));
            fragment.updatePagingButtons();
        } else {
            List<PivotTableDetails.Table> tables = (List<PivotTableDetails.Table>) result;
            fragment.tables = tables;
            fragment.loading = false;
            if (tables.isEmpty()) {
                fragment.showMessage(R.string.pivot_details_empty, false);
                return;
            }
            // The saved table first, then the one holding the tapped cell, else the first.
            int index = -1;
            for (int i = 0; i < tables.size() && fragment.pivotTableKey != null; i++) {
                if (fragment.pivotTableKey.equals(tableKey(tables.get(i)))) index = i;
            }
            int row = fragment.requireArguments().getInt("row");
            int column = fragment.requireArguments().getInt("column");
            for (int i = 0; i < tables.size() && index < 0; i++) {
                if (tables.get(i).contains(row, column)) index = i;
            }
            if (index < 0) index = 0;
            String key = tableKey(tables.get(index));
            if (!key.equals(fragment.pivotTableKey)) fragment.recordOffset = 0;
            fragment.pivotTableKey = key;
            fragment.selectedIndex = index;
            ArrayList<String> labels = new ArrayList<>(tables.size());
            for (PivotTableDetails.Table table : tables) labels.add(PivotDetailsDialogFragment.tableLabel(table));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(fragment.requireContext(),
                    android.R.layout.simple_spinner_item, labels);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Spinner picker = root.findViewById(R.id.pivot_details_picker);
            picker.setAdapter(adapter);
            picker.setSelection(index, false);
            picker.setVisibility(tables.size() > 1 ? View.VISIBLE : View.GONE);
            fragment.loadSelectedTable();
        }
    }
}
