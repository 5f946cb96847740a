/* Lists a sheet's row outline groups; tapping one collapses or expands it. */
package unnamed;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import net.telrario.office.ss.model.baseModel.RowOutlineGroup;
import net.telrario.officereader.R;
import net.telrario.officereader.ui.fragments.dialogs.SpreadsheetRowGroupsDialogFragment;

/**
 * Builds its rows in code as plain TextViews and relies on the fragment for unit conversion,
 * strings and toggling.
 */
public final class RowGroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final SpreadsheetRowGroupsDialogFragment fragment;
    /**
     * Starts as an empty list, so getItemCount returns 0 before any groups are set and never reads
     * a null list.
     */
    public List<RowOutlineGroup> items = Collections.emptyList();

    public RowGroupsAdapter(SpreadsheetRowGroupsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        // The 16 dp padding and 56 dp minimum height are converted to pixels through the fragment,
        // so they scale with screen density.
        int pad = fragment.dpToPx(16);
        text.setPadding(pad, 0, pad, 0);
        text.setGravity(android.view.Gravity.CENTER_VERTICAL);
        text.setMinHeight(fragment.dpToPx(56));
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the TextView.
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RowOutlineGroup group = items.get(position);
        TextView text = (TextView) holder.itemView;
        // Rows are shown one-based, as the sheet's row headers show them.
        text.setText(fragment.getString(group.isCollapsed() ? R.string.row_groups_item_collapsed
                        : R.string.row_groups_item_expanded,
                group.getFirstRow() + 1, group.getLastRow() + 1, group.getLevel()));
        // The listener is set again on every bind, so a recycled view toggles the group it shows
        // now. It passes zero-based rows: a group whose first row is 4 is shown as 5 but toggled
        // with 4.
        text.setOnClickListener(v -> fragment.toggleRowGroup(group.getFirstRow(), group.getLastRow(),
                group.getSummaryRow(), group.getLevel()));
    }
}
