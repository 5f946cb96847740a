// Listener of an AdapterDataObservable: told of every change to the adapter's items.
package unnamed;

public interface AdapterObserver {
    void onChanged();

    void onItemRangeInserted(int positionStart, int itemCount);

    void onItemRangeChanged(int positionStart, int itemCount, Object payload);

    void onItemRangeRemoved(int positionStart, int itemCount);

    void onItemMoved(int fromPosition, int toPosition);

    void onInvalidated();
}
