/*
 * Reads the holder's selected source index and the adapter it is bound to. It then either hands
 * the matching content item's entry to the adapter's bookmark listener, or asks the adapter's
 * chapter model to toggle the row and replays the returned change as RecyclerView notifications.
 */
package unnamed;

import android.view.View;

import net.telrario.officereader.model.ContentItem;
import net.telrario.officereader.ui.adapters.ChapterContentAdapter;
import net.telrario.officereader.ui.adapters.PdfOutlineChapters;

// A chapter row of the contents list: kind 0 opens the entry's bookmark, kind 1 expands or
// collapses the chapter. Stale or disabled rows do nothing.
public final class HolderClickListener implements View.OnClickListener {
    public final ChapterContentAdapter.Holder holder;
    public final byte kind;

    public HolderClickListener(ChapterContentAdapter.Holder holder, byte kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        int sourceIndex = holder.getSelectedSourceIndex();
        // getBindingAdapter gives null for an unbound holder, and instanceof is false for null, so
        // detached rows end here.
        if (sourceIndex < 0 || !(holder.getBindingAdapter() instanceof ChapterContentAdapter)) return;
        ChapterContentAdapter adapter = (ChapterContentAdapter) holder.getBindingAdapter();
        if (kind == 0) {
            // sourceIndex indexes adapter.items rather than the visible position, so it is
            // range-checked; an index past the end gives null and the click does nothing.
            ContentItem item = sourceIndex < adapter.items.size() ? (ContentItem) adapter.items.get(sourceIndex) : null;
            if (item != null && item.item != null && adapter.bookmarkClickListener != null) {
                adapter.bookmarkClickListener.clicked(item.item);
            }
            return;
        }
        // Toggling uses the visible binding position; a null change means there is nothing to
        // notify.
        PdfOutlineChapters.Change change = adapter.chapters.toggle(holder.getBindingAdapterPosition());
        if (change == null) return;
        // The header is refreshed, then its count rows just below it are inserted or removed; e.g.
        // a header at 4 with count 3 that expands inserts positions 5 to 7.
        adapter.notifyItemChanged(change.headerPosition);
        if (change.expanded) {
            adapter.notifyItemRangeInserted(change.headerPosition + 1, change.count);
        } else {
            adapter.notifyItemRangeRemoved(change.headerPosition + 1, change.count);
        }
    }
}
