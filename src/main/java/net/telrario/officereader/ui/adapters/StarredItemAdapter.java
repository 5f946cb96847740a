/*
 * Shows starred documents as RecyclerView rows, each with its name, details, lock badge, popup
 * menu and either a folder icon or a thumbnail loaded in the background. The adapter keeps its own
 * copy of the item list. submitItems replaces that list by diffing snapshot wrappers of the old
 * and new lists, dispatching the updates and then telling the selection delegate. Each holder
 * tracks at most one GetThumbnailTask, and the adapter keeps bound holders in boundHolders. That
 * set lets it cancel or restart loads when thumbnails are switched on or off, rows detach, or the
 * adapter leaves its RecyclerView. The shared thumbnailsActive flag decides whether binds start
 * new loads.
 */
package net.telrario.officereader.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.DocsItemBinding;
import net.telrario.officereader.model.StarItem;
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
import net.telrario.officereader.ui.views.DocumentThumbnailView;
import net.telrario.officereader.utils.DrawableUtils;

import unnamed.DispatchingConsumer;
import androidx.fragment.app.FragmentManager;
import unnamed.HostActivity;
import unnamed.SelectionCallback;
import unnamed.ListDiffCallback;
import unnamed.RowBinder;
import unnamed.StarItemActionListener;
import unnamed.StarItemClickListener;
import unnamed.StarItemSnapshot;
import unnamed.StringUtils2;
import unnamed.ThumbnailClearTarget;

public class StarredItemAdapter extends RecyclerView.Adapter<StarredItemAdapter.ItemViewHolder> implements SelectableFileAdapter {

    // Wraps each item so old and new lists can be diffed.
    public static ArrayList<StarItemSnapshot> wrapItems(ArrayList<StarItem> items) {
        // A null list yields an empty result rather than an exception; the capacity matches the
        // input so the list never has to grow.
        ArrayList<StarItemSnapshot> wrapped = new ArrayList<>(items == null ? 0 : items.size());
        if (items != null) {
            for (StarItem item : items) {
                wrapped.add(new StarItemSnapshot(item));
            }
        }
        return wrapped;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public final DocsItemBinding binding;
        public final RowBinder detailsRow;
        public final RequestManager glideRequests;
        /**
         * The loader started by the most recent bind, or null once cancelled; only this one task
         * is tracked per holder.
         */
        public GetThumbnailTask thumbnailTask;
        /**
         * Set when a load starts and cleared only by cancelThumbnail; while it is true,
         * rebindIfAttached does nothing, so a row that reattaches does not start a second load.
         */
        public boolean thumbnailLoading;

        public ItemViewHolder(DocsItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // Created once per holder and reused for every bind, so binding does not inflate or
            // look up views again.
            detailsRow = new RowBinder(binding.getRoot());
            // Scoped to the row view; recycle uses it to clear any image Glide placed in the
            // thumbnail view.
            glideRequests = Glide.with(binding.getRoot());
        }

        public void bind(int position) {
            StarredItemAdapter starredItemAdapter = StarredItemAdapter.this;
            // Reads straight from the adapter's current list, so position must be below
            // items.size().
            StarItem starItem = starredItemAdapter.items.get(position);
            Context context = starredItemAdapter.context;
            String path = starItem.fileFullPath;
            final DocsItemBinding binding = this.binding;
            // Keep the current image when the row is rebound to the same file.
            boolean sameFile = path != null && path.equals(binding.itemImageview.getTag());
            Drawable existing = null;
            if (sameFile) {
                existing = binding.itemImageview.getDrawable();
                cancelThumbnail();
            } else {
                recycle();
            }

            // Adding the same holder again on a rebind leaves the HashSet unchanged.
            starredItemAdapter.boundHolders.add(this);
            binding.itemImageview.setTag(path);

            // The " - " fallback is used only to pick the placeholder drawable; the row title
            // below still uses the raw fileName.
            final String fileName = StringUtils2.isBlank(starItem.fileName) ? " - " : starItem.fileName;
            // A placeholder is set only for a new file, or for the same file when no drawable
            // survived.
            if (!sameFile || existing == null) {
                DocumentThumbnailView itemImageview = binding.itemImageview;
                itemImageview.setImageDrawable(DrawableUtils.getDrawable(itemImageview.getContext(), fileName));
            }

            boolean isLocked = LockedFileHelper.isLockedFile(context, path);
            // Locked files are never checked on disk, and a null path counts as a file.
            boolean isDirectory = !isLocked && path != null && new File(path).isDirectory();

            // Folders and files get different minimum row heights and a different label for the
            // options button.
            binding.getRoot().setMinimumHeight(context.getResources().getDimensionPixelSize(isDirectory ? R.dimen.folder_list_folder_min_height : R.dimen.folder_list_file_min_height));
            binding.itemPopupImageview.setContentDescription(context.getString(isDirectory ? R.string.lbl_folder_options : R.string.lbl_file_options));

            final View itemLockImageview = binding.itemLockImageview;
            if (isLocked) {
                // No thumbnail load starts for locked files, so they keep the placeholder; the
                // other branch uses INVISIBLE, which keeps the badge's space in the layout.
                itemLockImageview.setVisibility(View.VISIBLE);
            } else {
                itemLockImageview.setVisibility(View.INVISIBLE);
                if (isDirectory) {
                    // The folder icon replaces the placeholder, and no thumbnail load starts.
                    binding.itemImageview.setImageDrawable(DrawableUtils.getDrawable(context, R.drawable.ic_folder_24dp));
                } else if (starredItemAdapter.thumbnailsActive) {
                    // The task gets both the image view and the lock view; the holder keeps the
                    // task so it can be cancelled later.
                    GetThumbnailTask task = thumbnailTask = new GetThumbnailTask(context, path, binding.itemImageview, binding.itemLockImageview);
                    thumbnailLoading = true;
                    GetThumbnailTask.execute(task);
                }
            }
            // One listener object serves both tap and long press on the row.
            StarItemActionListener actionListener = new StarItemActionListener(starredItemAdapter, starItem);
            binding.getRoot().setOnClickListener(actionListener);
            binding.getRoot().setOnLongClickListener(actionListener);

            final String title = starItem.fileName;
            final String metadata = ItemDetails.get(context, starItem);
            final RowBinder rowView = detailsRow;
            DocumentRowText rowText = DocumentRowText.from(title, metadata, isDirectory);
            rowView.bind(rowText, rowText.title, rowText.metadata, isDirectory);

            // Directories pass a null path to the tablet preview binding.
            TabletPreviewSelection.bind(itemView, isDirectory ? null : starItem.fileFullPath);

            binding.itemPopupImageview.setOnClickListener(
                    new StarItemClickListener(starredItemAdapter, starItem));
            // Directories are passed to the selection delegate as null, while files are passed as
            // a SelectedFile.
            starredItemAdapter.selectionDelegate.bind(
                    binding.getRoot(), isDirectory ? null : SelectedFile.from(starItem));
        }

        public final void recycle() {
            // A full reset: stop the load, clear the Glide target, then drop the drawable and the
            // tag. Clearing the tag makes the next bind treat any path as a new file.
            cancelThumbnail();
            final DocsItemBinding binding = this.binding;
            glideRequests.clear(new ThumbnailClearTarget(binding.itemImageview));
            binding.itemImageview.setImageDrawable(null);
            binding.itemImageview.setTag(null);
        }

        public final void cancelThumbnail() {
            thumbnailLoading = false;
            GetThumbnailTask task = thumbnailTask;
            if (task != null) {
                // Passing false requests cancellation without interrupting a load already in
                // progress; nulling the field makes a second call do nothing.
                task.cancel(false);
                thumbnailTask = null;
            }
        }

        public final void rebindIfAttached() {
            // Restarts a holder whose load was cancelled by detaching or by switching thumbnails
            // off. It does this only if thumbnails are active, no load is running and the row is
            // on screen.
            if (!thumbnailsActive || thumbnailLoading || !itemView.isAttachedToWindow()) return;
            int position = getBindingAdapterPosition();
            int itemCount = items.size();

            // Skips holders that have no adapter position or whose position is past the end of a
            // list that has shrunk.
            if (position != RecyclerView.NO_POSITION && position < itemCount) {
                bind(position);
            }
        }

    }
    /**
     * Replaced as a whole by submitItems; getItems hands out this live list.
     */
    public ArrayList<StarItem> items;
    public LayoutInflater inflater;
    /**
     * Requires the context to be a HostActivity; any other context fails the cast in the
     * constructor.
     */
    public final FragmentManager fragmentManager;
    public final Context context;
    public final OnUpdateCallback updateCallback;
    public final FileSelectionDelegate selectionDelegate;

    @Override
    public FileSelectionDelegate getSelectionDelegate() {
        return selectionDelegate;
    }

    public StarredItemAdapter(Context context, ArrayList<StarItem> items, OnUpdateCallback updateCallback) {
        super();
        this.context = context;
        // The caller's list is copied, so later changes to it do not reach the adapter; a null
        // list throws NullPointerException here.
        this.items = new ArrayList<>(items);
        this.updateCallback = updateCallback;
        fragmentManager = ((HostActivity) context).getSupportFragmentManager();

        // Rows have no stable ids, which matches getItemId returning NO_ID.
        setHasStableIds(false);

        // The selection delegate is set up with the remove-from-starred action and gets this
        // adapter as its list.
        selectionDelegate = new FileSelectionDelegate(
                context,
                this,
                new SelectionCallback((byte) 5, this),
                FileSelectionActions.Action.REMOVE_STARRED);
        selectionDelegate.setOnListItemsRemoved(new DispatchingConsumer((byte) 11, this));
    }

    public static SelectedFile toSelectedFile(StarItem item) {
        // Returns null for a null item, a missing path or a path that is a directory on disk, and
        // a SelectedFile otherwise.
        if (item == null || item.fileFullPath == null) return null;
        return new File(item.fileFullPath).isDirectory() ? null : SelectedFile.from(item);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        selectionDelegate.attachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        selectionDelegate.detachedFromRecyclerView(recyclerView);
        // Turns thumbnails off and resets every bound holder from a snapshot of the set; the flag
        // stays false until setThumbnailsActive(true) is called.
        thumbnailsActive = false;
        for (ItemViewHolder h : new ArrayList<>(boundHolders)) {
            h.recycle();
        }
        boundHolders.clear();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created on first use and reused after that.
        if (inflater == null) inflater = LayoutInflater.from(context);
        DocsItemBinding binding = DocsItemBinding.inflate(inflater, parent, false);
        return new ItemViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onViewRecycled(ItemViewHolder holder) {
        holder.recycle();
        // Removed so that later thumbnail toggles ignore a holder that is no longer showing an
        // item.
        boundHolders.remove(holder);
        super.onViewRecycled(holder);
    }

    @Override
    public void onViewDetachedFromWindow(ItemViewHolder holder) {
        // Only the load is stopped; image and tag stay, so a reattached row rebinds as the same
        // file and keeps what it showed.
        holder.cancelThumbnail();
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(ItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Runs after super so the view is attached when isAttachedToWindow is checked.
        holder.rebindIfAttached();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return RecyclerView.NO_ID;
    }

    public ArrayList<StarItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<StarItem> items) {
        // Goes through the diffing path, not a full refresh.
        submitItems(items);
    }

    /**
     * Shared by all holders: when false, binds start no thumbnail loads and rebindIfAttached does
     * nothing.
     */
    public boolean thumbnailsActive = true;
    public final HashSet<ItemViewHolder> boundHolders = new HashSet<>();

    public void setThumbnailsActive(boolean active) {
        // True rebinds attached holders that are not loading; false cancels running loads but
        // leaves any images already shown.
        thumbnailsActive = active;
        for (ItemViewHolder h : boundHolders) {
            if (active) h.rebindIfAttached();
            else h.cancelThumbnail();
        }
    }

    public void submitItems(List<StarItem> newItems) {
        // A null argument becomes an empty list, so every existing row is removed.
        final ArrayList<StarItem> list = newItems == null ? new ArrayList<>() : new ArrayList<>(newItems);
        final ArrayList<StarItemSnapshot> oldWrapped = wrapItems(items);
        final ArrayList<StarItemSnapshot> newWrapped = wrapItems(list);

        // The diff is computed while items still holds the old list; only the snapshot lists go
        // into it.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ListDiffCallback(oldWrapped, newWrapped, (byte) 2));

        // Swapped before dispatching, so any binds caused by the dispatched updates read the new
        // list.
        this.items = list;

        diffResult.dispatchUpdatesTo(this);
        // Runs last, so the selection delegate sees the updated rows.
        selectionDelegate.onDataChanged();
    }
}
