/*
 * Displays the recent-document list in a RecyclerView, one row per RecentItem, with a per-row
 * thumbnail loaded by a GetThumbnailTask and file selection handled by a FileSelectionDelegate.
 * New data arrives through submitItems, which diffs wrapped old and new lists and then swaps the
 * backing list that ItemViewHolder.bind reads by position. A shared set of bound holders lets
 * setThumbnailsActive and detachment start, cancel or clear thumbnail work across every row.
 * Leaving the window cancels a row's task, recycling clears its image, and reattaching rebinds a
 * row whose load was cancelled.
 */
package net.telrario.officereader.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import net.telrario.officereader.databinding.DocsItemBinding;
import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.tasks.GetThumbnailTask;
import net.telrario.officereader.ui.LockedFileHelper;
import net.telrario.officereader.ui.adapters.details.DocumentRowText;
import net.telrario.officereader.ui.adapters.details.ItemDetails;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.ui.selection.FileSelectionActions;
import net.telrario.officereader.ui.selection.FileSelectionDelegate;
import net.telrario.officereader.ui.selection.SelectableFileAdapter;
import net.telrario.officereader.ui.selection.SelectedFile;
import net.telrario.officereader.ui.tablet.TabletPreviewSelection;
import net.telrario.officereader.utils.DrawableUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import unnamed.SelectionCallback;
import unnamed.RecentItemClickListener;
import unnamed.RowBinder;
import unnamed.HostActivity;
import unnamed.ActionConsumer;
import unnamed.ListDiffCallback;
import unnamed.RecentItemClickListener2;
import unnamed.RecentItemEntry;

public class RecentItemAdapter extends RecyclerView.Adapter<RecentItemAdapter.ItemViewHolder> implements SelectableFileAdapter {
    /**
     * Holders bound at least once since their last recycle; added on every bind (repeats are
     * ignored by the set), removed on recycle, and emptied when the adapter leaves its
     * RecyclerView.
     */
    public final HashSet<ItemViewHolder> boundHolders = new HashSet<>();
    public final Consumer<RecentItem> itemConsumer;
    public final HostActivity activity;
    public final FragmentManager fragmentManager;
    public final OnUpdateCallback updateCallback;
    public final FileSelectionDelegate selectionDelegate;
    public LayoutInflater inflater;
    public ArrayList<RecentItem> items;
    /**
     * Gates new thumbnail tasks in bind and in rebindIfAttached; turned off on detach from the
     * RecyclerView and toggled by setThumbnailsActive.
     */
    public boolean thumbnailsActive = true;

    public RecentItemAdapter(Context context,
                             ArrayList<RecentItem> items,
                             OnUpdateCallback updateCallback,
                             Consumer<RecentItem> itemConsumer) {
        // The context must be a HostActivity or this cast throws ClassCastException; it also serves as the
        // context for thumbnail tasks, lock checks and row text.
        this.activity = (HostActivity) context;
        this.fragmentManager = activity.getSupportFragmentManager();
        // Copied so later changes to the caller's list do not alter what the adapter shows.
        this.items = new ArrayList<>(items);
        this.updateCallback = updateCallback;
        this.itemConsumer = itemConsumer;
        // Ids are not stable, matching getItemId, which always returns NO_ID.
        setHasStableIds(false);
        this.selectionDelegate =
                new FileSelectionDelegate(context,
                        this,
                        new SelectionCallback((byte) 20, this),
                        FileSelectionActions.Action.REMOVE_RECENT);
        selectionDelegate.setOnListItemsRemoved(new ActionConsumer((byte) 8, this));
    }

    public RecentItemAdapter(Context context, ArrayList<RecentItem> items, OnUpdateCallback updateCallback) {
        this(context, items, updateCallback, new ActionConsumer((byte) 9, context));
    }

    @NotNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // Created once from the activity and reused for every row.
        if (inflater == null) {
            inflater = LayoutInflater.from(activity);
        }
        DocsItemBinding binding = DocsItemBinding.inflate(inflater, parent, false);
        return new ItemViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NotNull ItemViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onViewAttachedToWindow(@NotNull ItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Restarts loading for a row whose task was cancelled when it left the window;
        // rebindIfAttached decides whether anything happens.
        holder.rebindIfAttached();
    }

    @Override
    public void onViewDetachedFromWindow(@NotNull ItemViewHolder holder) {
        // Cancelling also resets thumbnailLoading, which is what lets the row rebind when it is
        // attached again.
        holder.cancelThumbnailTask();
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(@NotNull ItemViewHolder holder) {
        // Dropping the image and tag means a recycled view bound to another file never shows the
        // old thumbnail.
        holder.clearThumbnail();
        boundHolders.remove(holder);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return RecyclerView.NO_ID;
    }

    public ArrayList<RecentItem> getItems() {
        // Returns the live backing list; submitItems replaces it with a new list rather than
        // mutating it.
        return items;
    }

    public void setItems(ArrayList<RecentItem> items) {
        submitItems(items);
    }

    @Override
    public void onAttachedToRecyclerView(@NotNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        selectionDelegate.attachedToRecyclerView(recyclerView);
    }

    @Override
    public FileSelectionDelegate getSelectionDelegate() {
        return selectionDelegate;
    }

    @Override
    public void onDetachedFromRecyclerView(@NotNull RecyclerView recyclerView) {
        selectionDelegate.detachedFromRecyclerView(recyclerView);
        // Turned off first so any bind after detach starts no new task.
        thumbnailsActive = false;
        new ArrayList<>(boundHolders).forEach(ItemViewHolder::clearThumbnail);
        boundHolders.clear();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public void setThumbnailsActive(boolean active) {
        thumbnailsActive = active;
        // Turning on rebinds only attached rows that have no load pending; turning off cancels
        // each bound row's task but keeps its current image.
        for (ItemViewHolder holder : boundHolders) {
            if (active) {
                holder.rebindIfAttached();
            } else {
                holder.cancelThumbnailTask();
            }
        }
    }

    public static ArrayList<RecentItemEntry> wrapItems(ArrayList<RecentItem> items) {
        // A null list yields an empty result; otherwise each RecentItem is wrapped in order, one
        // entry per item.
        ArrayList<RecentItemEntry> wrappedItems = new ArrayList<>(items == null ? 0 : items.size());
        if (items != null) {
            for (RecentItem item : items) {
                wrappedItems.add(new RecentItemEntry(item));
            }
        }
        return wrappedItems;
    }

    public void submitItems(@Nullable List<RecentItem> newItems) {
        // A null argument clears the list; otherwise the input is copied so the caller keeps
        // ownership of its own list.
        ArrayList<RecentItem> updatedItems = newItems == null ? new ArrayList<>() : new ArrayList<>(newItems);
        ArrayList<RecentItemEntry> oldWrappedItems = wrapItems(items);
        ArrayList<RecentItemEntry> newWrappedItems = wrapItems(updatedItems);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ListDiffCallback(oldWrappedItems, newWrappedItems, (byte) 1));
        // items is swapped before result.h(this) receives the adapter, so getItemCount and bind
        // read the new list from then on.
        items = updatedItems;
        result.dispatchUpdatesTo(this);
        selectionDelegate.onDataChanged();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public static final int UNSET = 0;
        public final DocsItemBinding binding;
        public final RequestManager glideManager;
        public final RowBinder textBinder;
        public GetThumbnailTask thumbnailTask;
        /**
         * Set true when a task starts and reset only by cancelThumbnailTask, so it stays true
         * after a load finishes; while true, rebindIfAttached does nothing.
         */
        public boolean thumbnailLoading;

        public ItemViewHolder(@NotNull DocsItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.textBinder = new RowBinder(binding.getRoot());
            this.glideManager = Glide.with(binding.getRoot());
        }

        public void bind(int position) {
            RecentItem item = items.get(position);
            String fileFullPath = item.fileFullPath;
            DocsItemBinding binding = this.binding;
            // The tag holds the path last bound to this view: rebinding /x.docx over /x.docx keeps
            // its current thumbnail, while /y.docx over /x.docx clears it first.
            boolean isSameImage = fileFullPath != null && fileFullPath.equals(binding.itemImageview.getTag());
            Drawable cachedImage = null;
            if (isSameImage) {
                cachedImage = binding.itemImageview.getDrawable();
                cancelThumbnailTask();
            } else {
                clearThumbnail();
            }
            boundHolders.add(this);

            binding.itemImageview.setTag(fileFullPath);
            // The file-type icon is set only when the view has no image for this file, so an
            // existing thumbnail stays visible while the new task runs.
            if (!isSameImage || cachedImage == null) {
                binding.itemImageview.setImageDrawable(DrawableUtils.getDrawable(binding.itemImageview.getContext(), item.fileName));
            }

            // Locked files show the lock icon and never start a thumbnail task.
            if (LockedFileHelper.isLockedFile(activity, fileFullPath)) {
                binding.itemLockImageview.setVisibility(View.VISIBLE);
            } else if (thumbnailsActive) {
                binding.itemLockImageview.setVisibility(View.INVISIBLE);
                thumbnailTask = new GetThumbnailTask(activity,
                        fileFullPath,
                        binding.itemImageview,
                        binding.itemLockImageview);
                // Marks the row so rebindIfAttached will not start a second task for it.
                thumbnailLoading = true;
                GetThumbnailTask.execute(thumbnailTask);
            } else {
                binding.itemLockImageview.setVisibility(View.INVISIBLE);
            }

            RecentItemClickListener itemListener = new RecentItemClickListener(RecentItemAdapter.this, item);
            binding.getRoot().setOnClickListener(itemListener);
            binding.getRoot().setOnLongClickListener(itemListener);
            String formatedDate = ItemDetails.get(activity, item);
            DocumentRowText text = DocumentRowText.from(item.fileName, formatedDate, false);
            textBinder.bind(text, text.title, text.metadata, false);
            TabletPreviewSelection.bind(itemView, item.fileFullPath);
            binding.itemPopupImageview.setOnClickListener(new RecentItemClickListener2(RecentItemAdapter.this, item));
            selectionDelegate.bind(binding.getRoot(), SelectedFile.from(item));
        }

        public final void cancelThumbnailTask() {
            // Reset even when there is no task, so rebindIfAttached can run again for this row.
            thumbnailLoading = false;
            if (thumbnailTask != null) {
                // cancel(false) asks the task to stop without interrupting it, and the reference
                // is dropped so a later bind starts a fresh task.
                thumbnailTask.cancel(false);
                thumbnailTask = null;
            }
        }

        public final void rebindIfAttached() {
            if (!thumbnailsActive || thumbnailLoading || !this.itemView.isAttachedToWindow()) {
                return;
            }

            int adapterPosition = getBindingAdapterPosition();
            // The position may be NO_POSITION or stale after submitItems shrank the list, so it is
            // checked against the current size.
            if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition < items.size()) {
                bind(adapterPosition);
            }
        }

        public final void clearThumbnail() {
            cancelThumbnailTask();
            DocsItemBinding binding = this.binding;
            RequestManager glideManager = this.glideManager;
            glideManager.clear(binding.itemImageview);
            binding.itemImageview.setImageDrawable(null);
            // With a null tag, the next bind treats this view as showing a different file and
            // clears it instead of reusing its drawable.
            binding.itemImageview.setTag(null);
        }

    }
}
