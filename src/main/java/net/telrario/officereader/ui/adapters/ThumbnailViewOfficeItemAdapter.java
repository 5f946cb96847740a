/*
 * Shows one thumbnail card per page of an office document, starting an OfficeThumbnailLoadTask
 * each time a card is bound. Each holder's generation counter is bumped whenever its load is
 * replaced or dropped, whether by a rebind, a recycle or the adapter detaching. The task gets that
 * value along with the page index. An identity set of bound holders lets
 * onDetachedFromRecyclerView cancel every running load and blank every card. Item ids are the page
 * indices, so ids are stable.
 */
package net.telrario.officereader.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.telrario.office.pg.control.PGControl;
import net.telrario.office.system.Controllable;
import net.telrario.officereader.databinding.ThumbnailsItemBinding;
import net.telrario.officereader.ui.listeners.OnItemClickListener;
import net.telrario.officereader.utils.DrawableUtils;

import unnamed.AsyncTaskRunner;
import unnamed.ClickHandler;
import unnamed.ErrorConsumer;
import unnamed.MiscUtils;
import unnamed.ThumbnailBinder;

/**
 * Grid of page thumbnails for office documents.
 */
public class ThumbnailViewOfficeItemAdapter extends RecyclerView.Adapter<ThumbnailViewOfficeItemAdapter.ItemViewHolder> {

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ThumbnailsItemBinding binding;
        public OfficeThumbnailLoadTask thumbnailTask;
        /**
         * Bumped each time the holder's load is replaced or dropped; the value current at bind
         * time is handed to the new task.
         */
        public int generation;
        /**
         * Page index last shown, or NO_POSITION after recycling or detaching; bind clears the
         * image only when this differs from the new page.
         */
        public int boundPosition = RecyclerView.NO_POSITION;

        public ItemViewHolder(
                ThumbnailsItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            // How the card is set up depends only on whether the controllable is a PGControl.
            ThumbnailBinder.setupCard(
                    binding,
                    controllable instanceof PGControl);

            binding.itemCardview.setOnClickListener(new ClickHandler((byte) 3, this));
        }

        public void bind(int position) {
            // Maps the adapter position to a page; the constructor fills positions with 0 to
            // size-1, so both are equal.
            final int page = positions.get(position);
            // The counter is bumped before the old task is cancelled, so that task's generation no
            // longer matches the holder.
            generation++;
            if (thumbnailTask != null) {
                thumbnailTask.cancel(true);
            }
            thumbnailTask = null;
            // Rebinding the same page keeps its image instead of flashing blank while the new load
            // runs.
            if (boundPosition != page) {
                binding.itemImageview.setImageDrawable(null);
            }
            boundPosition = page;

            final ThumbnailsItemBinding binding =
                    this.binding;
            final ThumbnailViewOfficeItemAdapter adapter =
                    ThumbnailViewOfficeItemAdapter.this;
            // Only the page equal to maxIndex (pageCount - 1) is marked selected; with pageCount
            // 10, page 9 is highlighted.
            final boolean selected = adapter.maxIndex == page;
            ThumbnailBinder.bindItem(
                    binding,
                    page,
                    selected,
                    DrawableUtils.getColorResId(adapter.path));

            // Pages are numbered from 1 for the loader.
            thumbnailTask = new OfficeThumbnailLoadTask(
                    this,
                    adapter.context,
                    adapter.path,
                    adapter.controllable,
                    page + 1,
                    binding.itemImageview,
                    generation,
                    page);

            // Started after the task is stored, so a recycle or detach can always find and cancel
            // it.
            AsyncTaskRunner.execute(thumbnailTask);
        }
    }

    public final Context context;
    public final String path;
    public final Controllable controllable;
    public final OnItemClickListener clickListener;
    public final LayoutInflater inflater;
    /**
     * Highlighted page index, derived from pageCount alone.
     */
    public final int maxIndex;
    public final ErrorConsumer itemHelper;
    public final ArrayList<Integer> positions = new ArrayList<>();
    /**
     * Holders are compared by reference, so each holder is held at most once.
     */
    public final Set<ItemViewHolder> boundHolders =
            MiscUtils.newIdentitySet();

    /**
     * size sets the number of cards, while pageCount only sets the highlighted index. With size 3
     * and pageCount 5, positions is [0, 1, 2] and maxIndex is 4, so no card is highlighted.
     */
    public ThumbnailViewOfficeItemAdapter(
            Context context, String path, Controllable controllable,
            int size, int pageCount, OnItemClickListener listener) {
        super();
        this.itemHelper = ErrorConsumer.INSTANCE;
        this.context = context;
        this.path = path;
        this.controllable = controllable;
        this.maxIndex = pageCount - 1;
        for (int i = 0; i < size; i++) {
            positions.add(i);
        }
        this.clickListener = listener;
        this.inflater = LayoutInflater.from(context);
        // Ids come from positions, so each page keeps its id.
        setHasStableIds(true);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Does the same reset as onViewRecycled for each holder still bound, then clears the set.
        for (ItemViewHolder h : boundHolders) {
            h.generation++;
            if (h.thumbnailTask != null) {
                h.thumbnailTask.cancel(true);
            }
            h.thumbnailTask = null;
            h.boundPosition = RecyclerView.NO_POSITION;
            h.binding.itemImageview.setImageDrawable(null);
        }
        boundHolders.clear();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ThumbnailsItemBinding binding =
                ThumbnailsItemBinding.inflate(
                        inflater, parent, false);
        return new ItemViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Tracked before binding so its load can be cancelled on detach.
        boundHolders.add(holder);
        holder.bind(position);
    }

    @Override
    public void onViewRecycled(ItemViewHolder holder) {
        holder.generation++;
        if (holder.thumbnailTask != null) {
            holder.thumbnailTask.cancel(true);
        }
        holder.thumbnailTask = null;
        holder.boundPosition = RecyclerView.NO_POSITION;
        holder.binding.itemImageview.setImageDrawable(null);
        boundHolders.remove(holder);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return positions.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the page index.
        return positions.get(position);
    }

    public List<Integer> getItems() {
        return positions;
    }

}
