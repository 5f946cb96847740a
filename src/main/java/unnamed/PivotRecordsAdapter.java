/* Lists the source records of one pivot page, one item a record with a "field: value" line for each field. */
package unnamed;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.telrario.office.fc.xls.Reader.PivotTableDetails;
import net.telrario.officereader.ui.fragments.dialogs.PivotDetailsDialogFragment;

public final class PivotRecordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final PivotDetailsDialogFragment fragment;
    /**
     * Set by PivotResultTask before notifyDataSetChanged. While it is null the list is empty.
     */
    public PivotTableDetails.Page page;

    public PivotRecordsAdapter(PivotDetailsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return page == null ? 0 : page.rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        // The padding is 16 dp at the sides and half that at the top and bottom.
        int pad = PivotDetailsDialogFragment.dpToPx(parent.getContext(), 16);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        // Selectable text lets a record's values be copied.
        text.setTextIsSelectable(true);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // page is non-null here, since getItemCount returns 0 while it is null.
        List<String> row = page.rows.get(position);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < row.size(); i++) {
            if (i > 0) text.append('\n');
            // Pairs values with field names by position. For fields [A, B] and row [1, 2, 3] the
            // lines are "A: 1", "B: 2" and ": 3", and field names beyond the row's length are
            // never printed.
            text.append(i < page.fields.size() ? page.fields.get(i) : "").append(": ").append(row.get(i));
        }
        ((TextView) holder.itemView).setText(text);
    }
}
