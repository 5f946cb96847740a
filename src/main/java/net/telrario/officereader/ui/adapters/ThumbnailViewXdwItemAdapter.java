/*
 * Binds a fixed count of page thumbnails to RecyclerView items and loads each bitmap only while
 * its holder is attached to the window and bound to a position. Each holder keeps a generation
 * counter and the cancel handle returned by the Source. Every bind, detach and recycle increments
 * the counter, so an outdated load is cancelled and its result can be told apart from the current
 * one. The adapter remembers every holder it bound or attached, so detaching from the RecyclerView
 * can cancel all loads at once.
 */
package net.telrario.officereader.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Set;
import java.util.function.Consumer;

import net.telrario.officereader.databinding.ThumbnailsItemBinding;
import net.telrario.officereader.ui.listeners.OnItemClickListener;

import unnamed.ClickHandler;
import unnamed.MiscUtils;
import unnamed.ThumbnailBinder;
import unnamed.ThumbnailLoadCallback;

/**
 * Adapter for page thumbnails whose bitmaps are loaded on demand from an optional {@link Source}.
 */
public final class ThumbnailViewXdwItemAdapter extends RecyclerView.Adapter<ThumbnailViewXdwItemAdapter.ItemViewHolder> {
    public interface Source {
        // Returns a task that cancels the pending load, or null.
        Runnable load(int index, Consumer<Bitmap> callback);
    }

    public final LayoutInflater inflater;
    public final int itemCount;
    public final int selectedIndex;
    public final int selectedColor;
    public final Source source;
    public final OnItemClickListener clickListener;
    /**
     * Identity set, so holders are compared by reference. Holders are added on bind and attach,
     * removed on recycle, and all cleared on detach from the RecyclerView.
     */
    public final Set<ItemViewHolder> holders = MiscUtils.newIdentitySet();

    public ThumbnailViewXdwItemAdapter(Context context, int itemCount, int selectedIndex, int selectedColor, @Nullable Source source, OnItemClickListener clickListener) {
        inflater = LayoutInflater.from(context);
        // With no source the list is empty; a negative count is clamped to 0.
        this.itemCount = source != null ? Math.max(0, itemCount) : 0;
        // Clamps the selection into range. For example, count 5 and index 9 give 4, and count 0
        // gives max(0, -1) = 0, which matches no position.
        this.selectedIndex = Math.max(0, Math.min(selectedIndex, this.itemCount - 1));
        this.selectedColor = selectedColor;
        this.source = source;
        this.clickListener = clickListener;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as the stable ids declared in the constructor.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holders.add(holder);
        holder.bind(position, selectedIndex == position);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(ThumbnailsItemBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        for (ItemViewHolder holder : holders) {
            holder.resetThumbnail();
        }
        holders.clear();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holders.add(holder);
        holder.attachThumbnail();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ItemViewHolder holder) {
        holder.detachThumbnail();
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(@NonNull ItemViewHolder holder) {
        holder.recycleThumbnail();
        holders.remove(holder);
        super.onViewRecycled(holder);
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ThumbnailsItemBinding binding;
        public int boundPosition = RecyclerView.NO_POSITION;
        /**
         * Bumped on every bind and detach; a load captured with an older value is treated as
         * stale.
         */
        public int generation;
        public boolean attached;
        /**
         * Set while a load is outstanding, so canLoad refuses to start a second one.
         */
        public boolean loading;
        public boolean failed;
        @Nullable public Runnable cancelTask;

        public ItemViewHolder(ThumbnailsItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            ThumbnailBinder.setup(binding, false);
            binding.itemCardview.setOnClickListener(new ClickHandler((byte) 5, this));
        }

        void bind(int position, boolean selected) {
            // Invalidate any load still in flight for the previous binding.
            generation++;
            loading = false;
            failed = false;
            Runnable task = cancelTask;
            cancelTask = null;
            if (task != null) {
                task.run();
            }
            // Rebinding the same position keeps the current image instead of blanking it.
            if (boundPosition != position) {
                binding.itemImageview.setImageDrawable(null);
            }
            boundPosition = position;
            ThumbnailBinder.bind(binding, position, selected, selectedColor);
            // A holder that is not yet attached loads later from attachThumbnail.
            if (attached) {
                loadThumbnail();
            }
        }

        void resetThumbnail() {
            detachThumbnail();
        }

        void attachThumbnail() {
            attached = true;
            loadThumbnail();
        }

        void detachThumbnail() {
            attached = false;
            generation++;
            loading = false;
            failed = false;
            Runnable task = cancelTask;
            cancelTask = null;
            if (task != null) {
                task.run();
            }
            binding.itemImageview.setImageDrawable(null);
        }

        void recycleThumbnail() {
            detachThumbnail();
            // Unlike a plain detach, recycling also forgets the position, so canLoad stays false
            // until the next bind.
            boundPosition = RecyclerView.NO_POSITION;
        }

        boolean canLoad() {
            return attached && !loading && source != null && boundPosition != RecyclerView.NO_POSITION;
        }

        public final void loadThumbnail() {
            if (!canLoad()) {
                return;
            }
            int position = boundPosition;
            // Captured before the call so that any bind or detach happening while load runs can be
            // detected afterwards.
            int loadingGeneration = generation;
            loading = true;
            failed = false;
            Runnable handle = null;
            try {
                handle = source.load(position, new ThumbnailLoadCallback(this, loadingGeneration, position));
            } catch (RuntimeException exception) {
                failed = true;
            }
            // If the binding changed during the call, the new load is cancelled at once rather
            // than kept. For example, if generation 2 was captured but the holder is now at 3, the
            // handle is run.
            if (generation != loadingGeneration || !attached || boundPosition != position) {
                if (handle != null) {
                    handle.run();
                }
            } else if (!failed) {
                cancelTask = handle;
            }
        }
    }
}
