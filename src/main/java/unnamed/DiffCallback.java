/*
 * Gives DiffUtil the two row lists, with identity taken from SearchItemModel.sameItem and content
 * from equals. Any change to the query makes every matched pair count as changed, so each row is
 * reported as a change and bound again.
 */
package unnamed;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

// Compares two snapshots of the search result rows; a changed query rebinds every row for its highlights.
public final class DiffCallback extends DiffUtil.Callback {
    public final List<SearchItemModel> oldModels;
    public final List<SearchItemModel> newModels;
    public final String oldQuery;
    public final String newQuery;

    public DiffCallback(List<SearchItemModel> oldModels, List<SearchItemModel> newModels, String oldQuery, String newQuery) {
        this.oldModels = oldModels;
        this.newModels = newModels;
        this.oldQuery = oldQuery;
        this.newQuery = newQuery;
    }

    @Override
    public int getOldListSize() {
        return oldModels.size();
    }

    @Override
    public int getNewListSize() {
        return newModels.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        // Identity decides moves: a row kept across queries is still matched, so it updates in
        // place instead of being removed and inserted.
        return oldModels.get(oldPosition).sameItem(newModels.get(newPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        // oldQuery must not be null, since equals is called on it.
        return oldQuery.equals(newQuery) && oldModels.get(oldPosition).equals(newModels.get(newPosition));
    }
}
