/* Computes the moves, inserts and removals between two lists (RecyclerView's DiffUtil). */
package unnamed;

import androidx.recyclerview.widget.DiffUtil;

public abstract class DiffCalculator {
    public static DiffOrArrayPool calculateDiff(DiffUtil.Callback callback) {
        return new DiffOrArrayPool(DiffUtil.calculateDiff(callback, true));
    }
}
