/*
 * Hosts fragments as RecyclerView pages, handing view holder creation, binding, attachment,
 * recycling and state save and restore to a FragmentPagesDelegate, while subclasses only supply
 * createFragment. Each page's position serves as its id, so stable ids are switched on once and
 * can never be turned off. restoreState prunes saved fragment entries that can no longer be
 * restored before the delegate sees them.
 */
package net.telrario.officereader.ui.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.dv2;
import unnamed.ew2;
import unnamed.ju2;
import unnamed.k14;
import unnamed.FragmentPagesDelegate;
import unnamed.AdapterDataChangeObserver;
import unnamed.rc6;

public abstract class RestorableFragmentStateAdapter extends RecyclerView.Adapter<ew2> implements rc6 {
    public final dv2 fragmentManager;

    public final FragmentPagesDelegate stateManager;

    public RestorableFragmentStateAdapter(dv2 fragmentManager, k14 lifecycle) {
        this.fragmentManager = fragmentManager;
        // super is called directly because this class's own setHasStableIds always throws; this
        // happens before the delegate is built.
        super.setHasStableIds(true);
        this.stateManager = new FragmentPagesDelegate(this, fragmentManager, lifecycle);
        registerAdapterDataObserver(new AdapterDataChangeObserver((byte) 3, this));
    }

    @Override
    public final @NonNull ew2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return stateManager.createViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(@NonNull ew2 holder, int position) {
        stateManager.bindViewHolder(holder, position);
    }

    @Override
    public final void onViewAttachedToWindow(@NonNull ew2 holder) {
        stateManager.d(holder);
        stateManager.b();
    }

    @Override
    public final void onViewRecycled(@NonNull ew2 holder) {
        // The container's view id maps back to the item id of the page it holds; without a mapping
        // nothing is released.
        Long boundItemId = stateManager.c(((FrameLayout) holder.itemView).getId());
        if (boundItemId != null) {
            stateManager.e(boundItemId);
            stateManager.e.f(boundItemId);
        }
    }

    @Override
    public final boolean onFailedToRecycleView(@NonNull ew2 holder) {
        // Returning true tells RecyclerView to recycle the holder even if its view still has
        // transient state.
        return true;
    }

    @Override
    public final void onViewDetachedFromWindow(@NonNull ew2 holder) {
        stateManager.onViewDetachedFromWindow(holder);
    }

    @Override
    public final void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        stateManager.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public final void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        stateManager.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as item id, e.g. page 2 has id 2; containsItem relies on this.
        return position;
    }

    @Override
    public final void setHasStableIds(boolean hasStableIds) {
        throw new UnsupportedOperationException("Fragment pages require stable IDs");
    }

    @Override
    public int findRelativeAdapterPositionIn(RecyclerView.Adapter adapter, RecyclerView.ViewHolder viewHolder, int localPosition) {
        // Positions in this adapter need no translation; other adapters are resolved by the
        // delegate.
        if (adapter == this) {
            return localPosition;
        }
        return stateManager.findRelativeAdapterPositionIn(
                adapter, viewHolder, localPosition
        );
    }

    @Override
    public final @NonNull Parcelable saveState() {
        return stateManager.saveState();
    }

    @Override
    public final void restoreState(@NonNull Parcelable savedState) {
        if (!(savedState instanceof Bundle)) {
            stateManager.restoreState(savedState);
            return;
        }

        // The caller's bundle is left intact by editing a copy, and a class loader is set so
        // stored values can be read.
        Bundle copy = new Bundle((Bundle) savedState);
        if (copy.getClassLoader() == null) copy.setClassLoader(getClass().getClassLoader());
        // Keys are copied into a list because entries are removed while looping.
        List<String> stateKeys = new ArrayList<>(copy.keySet());
        for (String key : stateKeys) {
            // Only keys of the form f# followed by a number are checked: f#3 is examined, while
            // f#, f#a and all other keys pass through untouched.
            if (key.startsWith("f#") && key.length() > 2) {
                try {
                    Long.parseLong(key.substring(2));
                } catch (NumberFormatException e) {
                    continue;
                }
                Object value = copy.get(key);
                // Only null or String values are checked; values of other types are always kept.
                if (value == null || value instanceof String) {
                    try {
                        // The entry stays when fragmentManager.I returns non-null for it; a null
                        // result drops it.
                        if (fragmentManager.I(copy, key) != null) continue;
                    } catch (IllegalStateException e) {
                        String message = e.getMessage();
                        // An exception naming this exact key as no longer existing also drops the
                        // entry; any other IllegalStateException is rethrown.
                        if (message == null || !message.startsWith("Fragment no longer exists for key " + key + ":")) {
                            throw e;
                        }
                    }
                    copy.remove(key);
                }
            }
        }
        // remove invalid saved states before passing them down
        stateManager.restoreState(copy);
    }

    public boolean containsItem(long itemId) {
        // Valid ids run from 0 to count minus one: with 3 pages, ids 0, 1 and 2 are contained,
        // while -1 and 3 are not.
        return itemId >= 0 && itemId < getItemCount();
    }

    @NonNull
    public abstract ju2 createFragment(int position);
}
