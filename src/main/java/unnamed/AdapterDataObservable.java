/*
 * Broadcasts adapter change events to every observer held in the android.database.Observable list
 * mObservers, so registration and removal go through that base class. Each notify method forwards
 * its arguments unchanged to the matching AdapterObserver callback.
 */
package unnamed;

import android.database.Observable;

public final class AdapterDataObservable extends Observable {
  public final boolean hasObservers() {
    return !mObservers.isEmpty();
  }

  public final void notifyChanged() {
    // Walks from the last observer to the first, so an observer that unregisters itself during its
    // callback removes an index already visited and does not shift the entries still waiting to be
    // notified.
    for (int i = mObservers.size() - 1; i >= 0; i--) {
      ((AdapterObserver) mObservers.get(i)).onChanged();
    }
  }

  public final void notifyItemRangeInserted(int positionStart, int itemCount) {
    for (int i = mObservers.size() - 1; i >= 0; i--) {
      ((AdapterObserver) mObservers.get(i)).onItemRangeInserted(positionStart, itemCount);
    }
  }

  public final void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
    for (int i = mObservers.size() - 1; i >= 0; i--) {
      ((AdapterObserver) mObservers.get(i)).onItemRangeChanged(positionStart, itemCount, payload);
    }
  }

  public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
    for (int i = mObservers.size() - 1; i >= 0; i--) {
      ((AdapterObserver) mObservers.get(i)).onItemRangeRemoved(positionStart, itemCount);
    }
  }

  public final void notifyItemMoved(int fromPosition, int toPosition) {
    for (int i = mObservers.size() - 1; i >= 0; i--) {
      ((AdapterObserver) mObservers.get(i)).onItemMoved(fromPosition, toPosition);
    }
  }

  public final void notifyInvalidated() {
    for (int i = mObservers.size() - 1; i >= 0; i--) {
      ((AdapterObserver) mObservers.get(i)).onInvalidated();
    }
  }
}
