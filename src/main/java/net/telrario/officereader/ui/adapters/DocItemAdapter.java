/*
 * Lists document items in a RecyclerView and drives thumbnail loading for each row. Each holder's
 * bind sets the row text and the click, popup and selection listeners. Its loadThumbnail shows a
 * placeholder drawable chosen from the file name, then starts either a PDF thumbnail request or a
 * GetThumbnailTask. Any holder that has started loading joins activeHolders, so
 * setThumbnailsActive and detaching from the RecyclerView can pause or tear down all loads at
 * once. The attach, detach and recycle callbacks pair loadIfVisible with cancelLoading, and a
 * REFRESH_PAYLOAD notification reruns only the thumbnail step without rebinding the row.
 */
package net.telrario.officereader.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.model.DocType;
import net.telrario.officereader.tasks.GetThumbnailTask;
import net.telrario.officereader.tasks.PdfListThumbnails;
import net.telrario.officereader.tasks.PdfThumbnailRequests;
import net.telrario.officereader.ui.LockedFileHelper;
import net.telrario.officereader.ui.adapters.details.DocumentRowText;
import net.telrario.officereader.ui.adapters.details.ItemDetails;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.ui.selection.FileSelectionDelegate;
import net.telrario.officereader.ui.selection.SelectableFileAdapter;
import net.telrario.officereader.ui.selection.SelectedFile;
import net.telrario.officereader.ui.tablet.TabletPreviewSelection;
import net.telrario.officereader.utils.DrawableUtils;

import unnamed.DocItemClickListener;
import unnamed.HostActivity;
import unnamed.PdfThumbnailCallback;
import unnamed.PopupClickListener;
import unnamed.RowBinder;
import unnamed.StringUtils2;
import unnamed.ThumbnailHolder;
import unnamed.ThumbnailTarget;
import androidx.fragment.app.FragmentManager;

public class DocItemAdapter extends RecyclerView.Adapter<DocItemAdapter.ItemViewHolder>
        implements SelectableFileAdapter {

    /**
     * Payload marker matched by identity. refreshThumbnail sends it with notifyItemChanged, and
     * the payload overload of onBindViewHolder then reloads only the thumbnail.
     */
    public static final Object REFRESH_PAYLOAD = new Object();

    /**
     * Holds one row's views and the state of its current thumbnail load. It is an inner class
     * because its methods read the adapter's items, context, docType, thumbnailsActive and
     * activeHolders.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public final View rowView;

        public final RowBinder rowPresenter;

        public final ImageView thumbnailView;

        public final ImageView lockIcon;

        public final ImageView popupButton;

        public final ThumbnailHolder thumbnailTarget;

        /**
         * Set when a thumbnail load is started and cleared by cancelLoading. loadIfVisible skips
         * the holder while it is set, so a second load is not started on top of the first.
         */
        public boolean loading;

        /**
         * Bumped by every cancelLoading and again by every PDF load. Example: from 0,
         * loadThumbnail's cancelLoading makes it 1 and the PDF branch passes 2 to the callback; a
         * later cancel makes it 3, so that callback's value no longer matches.
         */
        public int loadGeneration;

        public GetThumbnailTask thumbnailTask;

        public PdfThumbnailRequests.Request pdfRequest;

        public ItemViewHolder(View itemView) {
            super(itemView);

            rowView = itemView;
            thumbnailView = itemView.findViewById(R.id.item_imageview);
            thumbnailTarget = new ThumbnailHolder(thumbnailView, Glide.with(itemView));
            rowPresenter = new RowBinder(itemView);
            lockIcon = itemView.findViewById(R.id.item_lock_imageview);
            popupButton = itemView.findViewById(R.id.item_popup_imageview);
        }

        /**
         * Full rebind for one position. The listeners are created fresh with this item, so a
         * recycled holder stops carrying listeners built for its previous item.
         */
        public void bind(int position) {
            final DocItem item = items.get(position);
            loadThumbnail(position);

            DocItemClickListener clickListener = new DocItemClickListener(DocItemAdapter.this, docType, item);
            rowView.setOnClickListener(clickListener);
            rowView.setOnLongClickListener(clickListener);

            String info = ItemDetails.get(context, item);
            String itemDisplayName = item.getDisplayName();
            // When the display name is empty, the item's title is shown instead.
            String name = StringUtils2.isEmpty(itemDisplayName) ? item.title : itemDisplayName;
            DocumentRowText rowText = DocumentRowText.from(name, info, false);
            rowPresenter.bind(rowText, rowText.title, rowText.metadata, false);
            TabletPreviewSelection.bind(rowView, item.data);

            View.OnClickListener popupClickListener = new PopupClickListener(DocItemAdapter.this, docType, item);
            popupButton.setOnClickListener(popupClickListener);
            selectionDelegate.bind(rowView, SelectedFile.from(item));
        }

        /**
         * Out-of-range positions are ignored, so callers that hold a stale position cannot index
         * past the list.
         */
        public final void loadThumbnail(int position) {
            if (position < 0 || position >= items.size()) {
                return;
            }

            DocItem item = items.get(position);
            String data = item.data;
            // The view's tag holds the path from its last load. A matching tag (for example a
            // REFRESH_PAYLOAD reload of the same row) keeps the current drawable, so the row does
            // not flash back to the placeholder.
            boolean rebuilding = data != null && data.equals(thumbnailView.getTag());
            Drawable currentDrawable = rebuilding ? thumbnailView.getDrawable() : null;
            cancelLoading();
            // For a different item, the old image, the pending Glide target and the tag are
            // cleared before the new path is tagged.
            if (!rebuilding) {
                thumbnailTarget.cancelRequest();
                ThumbnailTarget pendingTarget = thumbnailTarget.target;
                thumbnailTarget.target = null;
                thumbnailTarget.imageView.setImageDrawable(null);
                if (pendingTarget != null) {
                    thumbnailTarget.requestManager.clear(pendingTarget);
                }
                thumbnailView.setTag(null);
            }
            activeHolders.add(this);
            thumbnailView.setTag(data);
            // The placeholder is shown for a new item, or for a refresh when the view has no
            // drawable yet.
            if (!rebuilding || currentDrawable == null) {
                Drawable drawable = DrawableUtils.getDrawable(context, item.fileName);
                thumbnailView.setImageDrawable(drawable);
            }

            lockIcon.setVisibility(View.INVISIBLE);

            // With thumbnails paused or no path, the placeholder stays and loading remains false,
            // so a later loadIfVisible can start the load.
            if (!thumbnailsActive || StringUtils2.isEmpty(data)) {
                return;
            }

            loading = true;

            if (docType == DocType.PDF) {
                // The generation is captured per request so the callback can be matched against
                // loadGeneration.
                int generation = ++loadGeneration;
                pdfRequest = PdfListThumbnails.get(context)
                        .load(data, new PdfThumbnailCallback(this, generation, data, (byte) 0));
                return;
            }

            // Locked files get only the lock icon and keep the placeholder. Other files start a
            // task that receives both the image view and the lock view.
            if (LockedFileHelper.isLockedFile(context, data)) {
                lockIcon.setVisibility(View.VISIBLE);
            } else {
                lockIcon.setVisibility(View.INVISIBLE);

                thumbnailTask = new GetThumbnailTask(context, data, thumbnailView, lockIcon);
                GetThumbnailTask.execute(thumbnailTask);
            }
        }

        /**
         * Stops the PDF request, the file task and the Glide request, but leaves the shown image
         * and the tag in place. Those are cleared only on recycle and when the adapter detaches
         * from its RecyclerView.
         */
        public final void cancelLoading() {
            loadGeneration++;
            loading = false;

            if (pdfRequest != null) {
                pdfRequest.cancel();
                pdfRequest = null;
            }

            if (thumbnailTask != null) {
                thumbnailTask.cancel(false);
                thumbnailTask = null;
            }

            thumbnailTarget.cancelRequest();
        }

        /**
         * Position is read again from RecyclerView because the holder may have moved or been
         * removed since it was bound.
         */
        public final void loadIfVisible() {
            if (!thumbnailsActive || loading || !rowView.isAttachedToWindow()) {
                return;
            }

            int position = getBindingAdapterPosition();
            // AdapterView.INVALID_POSITION is -1, the same value getBindingAdapterPosition returns
            // when the holder has no position.
            if (position == android.widget.AdapterView.INVALID_POSITION || position >= items.size()) {
                return;
            }

            loadThumbnail(position);
        }

    }

    public final Context context;
    public final ArrayList<DocItem> items;
    public final DocType docType;
    public final OnUpdateCallback updateCallback;
    public final FragmentManager fragmentManager;
    public final FileSelectionDelegate selectionDelegate;
    /**
     * Holders that have started loadThumbnail and not been recycled since. It lets thumbnail work
     * be paused or cleared without walking the RecyclerView's children.
     */
    public final HashSet<ItemViewHolder> activeHolders = new HashSet<>();
    public LayoutInflater inflater;
    /**
     * Gate checked before any load starts. onDetachedFromRecyclerView turns it off, and only
     * setThumbnailsActive turns it back on.
     */
    public boolean thumbnailsActive = true;

    /**
     * The context must be a HostActivity, because its fragment manager is read here. Any other
     * context throws ClassCastException.
     */
    public DocItemAdapter(Context context, ArrayList<DocItem> items, DocType docType,
                          long folderCacheKey, OnUpdateCallback updateCallback) {
        this.context = context;
        this.items = items;
        this.docType = docType;
        this.updateCallback = updateCallback;
        this.fragmentManager = ((HostActivity) context).getSupportFragmentManager();
        setHasStableIds(true);
        // The selection delegate gets a supplier that builds a SelectedFile list from all current
        // items on each call, keyed by the class name plus the document type.
        selectionDelegate = new FileSelectionDelegate(context, this, () -> {
            ArrayList<SelectedFile> files = new ArrayList<>();
            if (this.items != null) {
                for (DocItem item : this.items) {
                    files.add(SelectedFile.from(item));
                }
            }
            return files;
        }, getClass().getName() + ":" + docType);
    }

    @Override
    public FileSelectionDelegate getSelectionDelegate() {
        return selectionDelegate;
    }

    @Override
    public long getItemId(int position) {
        DocItem item = items.get(position);
        // The id is the path's hashCode, or the item's identity hash when it has no path, so two
        // items with equal path strings share one id.
        return item.data != null ? item.data.hashCode() : System.identityHashCode(item);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

        View view = inflater.inflate(R.layout.docs_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * A payload list without REFRESH_PAYLOAD, including an empty one, goes to super, which calls
     * the two-argument full bind.
     */
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position, List<Object> payloads) {
        if (payloads.contains(REFRESH_PAYLOAD)) {
            holder.loadThumbnail(position);
            return;
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    /**
     * Only the first item with an equal path is notified. The result is false when the path is
     * empty, the list is null or no item matches.
     */
    public boolean refreshThumbnail(String data) {
        if (StringUtils2.isEmpty(data) || items == null) {
            return false;
        }

        for (int i = 0; i < items.size(); i++) {
            if (data.equals(items.get(i).data)) {
                notifyItemChanged(i, REFRESH_PAYLOAD);
                return true;
            }
        }

        return false;
    }

    public void setThumbnailsActive(boolean active) {
        thumbnailsActive = active;
        // The loop walks a copy, so loadThumbnail adding holders to the set cannot disturb the
        // iteration.
        ArrayList<ItemViewHolder> holders = new ArrayList<>(activeHolders);
        for (ItemViewHolder holder : holders) {
            if (active) {
                holder.loadIfVisible();
            } else {
                holder.cancelLoading();
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(ItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.loadIfVisible();
    }

    /**
     * A detached row stops loading but keeps its image. Because cancelLoading clears loading, a
     * reattach restarts the load through loadIfVisible.
     */
    @Override
    public void onViewDetachedFromWindow(ItemViewHolder holder) {
        holder.cancelLoading();
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Full teardown before reuse. Clearing the tag makes the next loadThumbnail treat the holder
     * as showing a new item, and removing it from activeHolders stops bulk toggles from reaching
     * it.
     */
    @Override
    public void onViewRecycled(ItemViewHolder holder) {
        holder.cancelLoading();
        ThumbnailHolder thumbnailTarget = holder.thumbnailTarget;
        thumbnailTarget.cancelRequest();
        ThumbnailTarget pendingTarget = thumbnailTarget.target;
        thumbnailTarget.target = null;
        thumbnailTarget.imageView.setImageDrawable(null);
        if (pendingTarget != null) {
            thumbnailTarget.requestManager.clear(pendingTarget);
        }
        holder.thumbnailView.setTag(null);
        activeHolders.remove(holder);
        super.onViewRecycled(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        selectionDelegate.attachedToRecyclerView(recyclerView);
    }

    /**
     * Turns thumbnails off for the whole adapter and tears down every tracked holder the same way
     * onViewRecycled does, then empties activeHolders.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        selectionDelegate.detachedFromRecyclerView(recyclerView);
        thumbnailsActive = false;
        ArrayList<ItemViewHolder> holders = new ArrayList<>(activeHolders);
        for (ItemViewHolder holder : holders) {
            holder.cancelLoading();
            ThumbnailHolder thumbnailTarget = holder.thumbnailTarget;
            thumbnailTarget.cancelRequest();
            ThumbnailTarget pendingTarget = thumbnailTarget.target;
            thumbnailTarget.target = null;
            thumbnailTarget.imageView.setImageDrawable(null);
            if (pendingTarget != null) {
                thumbnailTarget.requestManager.clear(pendingTarget);
            }
            holder.thumbnailView.setTag(null);
        }
        activeHolders.clear();
        super.onDetachedFromRecyclerView(recyclerView);
    }

}
