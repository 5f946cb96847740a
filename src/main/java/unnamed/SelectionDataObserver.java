/*
 * Forwards every adapter change notification to one FileSelectionDelegate.onDataChanged call, so
 * the delegate refreshes after any change, insert, removal or move; the positions and counts each
 * callback receives are ignored.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.ui.selection.FileSelectionDelegate;

// Tells the selection delegate that its adapter's items changed.
public final class SelectionDataObserver extends RecyclerView.AdapterDataObserver {
    /**
     * Stored but not read by any of these callbacks.
     */
    public final byte kind;
    public final FileSelectionDelegate delegate;

    public SelectionDataObserver(byte kind, FileSelectionDelegate delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public void onChanged() {
        delegate.onDataChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        delegate.onDataChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        delegate.onDataChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        delegate.onDataChanged();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        delegate.onDataChanged();
    }
}
