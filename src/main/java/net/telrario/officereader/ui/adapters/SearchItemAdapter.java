/*
 * Shows document search results in a RecyclerView, one row per DocItem, with the query's keywords
 * highlighted in each name and a thumbnail per row. The items list and the parallel itemModels
 * list always change together: submitItems diffs the old models against the new ones and
 * dispatches the result, and update edits a single row. Row binding is split into layout sizing,
 * detail text and thumbnail, so notifications carrying LAYOUT_PAYLOAD, DETAIL_PAYLOAD or
 * THUMBNAIL_PAYLOAD redo only that part. Thumbnail loads start when a row is attached to the
 * window and are cancelled when it is detached, recycled or paused through setThumbnailsActive,
 * and a per-holder generation counter lets late PDF results be ignored.
 */
package net.telrario.officereader.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.telrario.office.util.StringFindUtils;
import net.telrario.officereader.R;
import net.telrario.officereader.databinding.DocsItemBinding;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.model.DocType;
import net.telrario.officereader.model.DocTypeFactory;
import net.telrario.officereader.tasks.GetThumbnailTask;
import net.telrario.officereader.tasks.PdfListThumbnails;
import net.telrario.officereader.tasks.PdfThumbnailRequests;
import net.telrario.officereader.ui.LockedFileHelper;
import net.telrario.officereader.ui.adapters.details.DocumentReadingProgress;
import net.telrario.officereader.ui.adapters.details.DocumentRowText;
import net.telrario.officereader.ui.adapters.details.ItemDetails;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.ui.selection.FileSelectionDelegate;
import net.telrario.officereader.ui.selection.SelectableFileAdapter;
import net.telrario.officereader.ui.selection.SelectedFile;
import net.telrario.officereader.ui.tablet.TabletPreviewSelection;
import net.telrario.officereader.utils.DrawableUtils;

import unnamed.DiffCallback;
import unnamed.FileExtensions;
import androidx.fragment.app.FragmentManager;
import unnamed.HostActivity;
import unnamed.PdfThumbnailCallback;
import unnamed.PopupClickListener;
import unnamed.RowBinder;
import unnamed.SearchItemModel;
import unnamed.SelectionCallback;
import unnamed.ThumbnailHolder;
import unnamed.ThumbnailTarget;
import unnamed.ErrorLogger;

public class SearchItemAdapter extends RecyclerView.Adapter<SearchItemAdapter.ItemViewHolder> implements SelectableFileAdapter {
    public final Context context;

    public final OnUpdateCallback updateCallback;

    public final OnFileOpenListener fileOpenListener;

    /**
     * Rows in display order, and the single source read by every bind; it is edited in place,
     * never replaced.
     */
    public final ArrayList<DocItem> items = new ArrayList<>();

    /**
     * Kept index-aligned with items, and used as the old side of the next diff in submitItems.
     */
    public final ArrayList<SearchItemModel> itemModels = new ArrayList<>();

    /**
     * Holders that have bound a thumbnail and have not been recycled, so setThumbnailsActive and
     * detaching can reach every live row.
     */
    public final HashSet<ItemViewHolder> activeHolders = new HashSet<>();

    public final FileSelectionDelegate selectionDelegate;

    public final FragmentManager fragmentManager;

    public final boolean isTabletLayout;

    public OnFilePreviewListener previewListener;

    public boolean previewMode;

    public LayoutInflater layoutInflater;

    /**
     * Never null after construction or submitItems, because null queries are stored as the empty
     * string.
     */
    public String searchQuery;

    /**
     * While false, bindThumbnail shows only the file-type icon and startThumbnailLoad does
     * nothing.
     */
    public boolean thumbnailsActive = true;
    // The state last set through setThumbnailsActive, restored when the adapter is attached again.
    public boolean thumbnailsRequested = true;
    // Partial-bind payloads passed through notifyItemChanged / notifyItemRangeChanged.
    public static final Object THUMBNAIL_PAYLOAD = new Object();
    public static final Object DETAIL_PAYLOAD = new Object();
    public static final Object LAYOUT_PAYLOAD = new Object();

    /**
     * Only ever 1 or 2, because setResultColumnCount accepts 2 only on a tablet layout.
     */
    public byte resultColumns = 1;

    public SearchItemAdapter(Context context, ArrayList<DocItem> items, String query, OnUpdateCallback updateCallback) {
        this(context, items, query, updateCallback, null);
    }

    public SearchItemAdapter(Context context, ArrayList<DocItem> items, String query, OnUpdateCallback updateCallback, OnFileOpenListener fileOpenListener) {
        this(context, items, query, updateCallback, fileOpenListener, false);
    }

    /**
     * The context must be a HostActivity, because its support fragment manager is read here and
     * the cast fails otherwise. Items are copied into both parallel lists, so later changes to the
     * caller's list do not reach the adapter.
     */
    public SearchItemAdapter(Context context, ArrayList<DocItem> items, String query, OnUpdateCallback updateCallback, OnFileOpenListener fileOpenListener, boolean isTabletLayout) {
        this.context = context;
        this.isTabletLayout = isTabletLayout;
        if (items != null) {
            this.items.addAll(items);
            itemModels.addAll(toItemModels(items));
        }
        this.searchQuery = query == null ? "" : query;
        layoutInflater = LayoutInflater.from(context);
        this.updateCallback = updateCallback;
        this.fileOpenListener = fileOpenListener;
        fragmentManager = ((HostActivity) context).getSupportFragmentManager();
        // Stable ids stay off to match getItemId, which returns NO_ID, so RecyclerView relies on
        // positions and the diff's dispatched updates.
        setHasStableIds(false);
        selectionDelegate = new FileSelectionDelegate(
                context,
                this,
                new SelectionCallback((byte) 29, this));
    }

    public interface OnFileOpenListener {
        void onFileOpen(String path);
    }

    public interface OnFilePreviewListener {
        void onFilePreview(DocItem item);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return RecyclerView.NO_ID;
    }

    public int getResultColumnCount() {
        return resultColumns;
    }

    @Override
    public FileSelectionDelegate getSelectionDelegate() {
        return selectionDelegate;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        thumbnailsActive = thumbnailsRequested;
        selectionDelegate.attachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * A layout change also rebinds details, because bindDetails shows the reading-progress view
     * only in the two-column tablet mode. Unknown or empty payloads fall through to the full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        boolean partiallyBound = false;
        if (payloads.contains(LAYOUT_PAYLOAD)) {
            holder.applyLayoutSizes();
            partiallyBound = true;
        }
        if (payloads.contains(DETAIL_PAYLOAD) || payloads.contains(LAYOUT_PAYLOAD)) {
            holder.bindDetails(position);
            partiallyBound = true;
        }
        if (payloads.contains(THUMBNAIL_PAYLOAD)) {
            holder.bindThumbnail(position);
            partiallyBound = true;
        }
        if (!partiallyBound) {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(context);
        }
        DocsItemBinding binding = DocsItemBinding.inflate(layoutInflater, parent, false);
        ItemViewHolder holder = new ItemViewHolder(binding);
        // Sizes are applied once at creation and again on every bind, so a holder reused after a
        // column change gets the current sizes.
        holder.applyLayoutSizes();
        return holder;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        selectionDelegate.detachedFromRecyclerView(recyclerView);
        // Cleared before the holders are released, so no thumbnail load can start again while the
        // adapter is detached.
        thumbnailsActive = false;
        for (ItemViewHolder holder : new ArrayList<>(activeHolders)) {
            holder.clearThumbnail();
        }
        activeHolders.clear();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Loads start on attach and not in bind, so rows bound but never shown cost no work.
        holder.startThumbnailLoad();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ItemViewHolder holder) {
        holder.cancelPendingLoads();
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(@NonNull ItemViewHolder holder) {
        // Clearing dataPath and leaving activeHolders keeps setThumbnailsActive from starting
        // loads for a holder that no longer shows a row.
        holder.dataPath = null;
        holder.clearThumbnail();
        activeHolders.remove(holder);
        super.onViewRecycled(holder);
    }

    /**
     * Only the first row whose path matches is refreshed, through the thumbnail payload, which
     * keeps name and details untouched. Returns false for an empty path or no match.
     */
    public boolean refreshThumbnail(String dataPath) {
        if (TextUtils.isEmpty(dataPath) || items == null) return false;

        for (int i = 0; i < items.size(); i++) {
            if (dataPath.equals(items.get(i).data)) {
                notifyItemChanged(i, THUMBNAIL_PAYLOAD);
                return true;
            }
        }
        return false;
    }

    public ArrayList<DocItem> getItems() {
        return items;
    }

    /**
     * Goes through submitItems instead of editing the list, so the removal is diffed and animated
     * and the selection delegate is told. equals decides which item goes, and only its first
     * occurrence is removed.
     */
    public void remove(DocItem item) {
       final ArrayList<DocItem> updatedItems = new ArrayList<DocItem>(items);
       updatedItems.remove(item);
       submitItems(updatedItems, searchQuery);
    }

    public void setThumbnailsActive(boolean active) {
        thumbnailsActive = active;
        thumbnailsRequested = active;
        for (ItemViewHolder holder : activeHolders) {
            if (active) {
                holder.startThumbnailLoad();
            } else {
                holder.cancelPendingLoads();
            }
        }
    }

    /**
     * Preview mode turns on only for a tablet layout with a non-null listener. In every other case
     * the listener is dropped and preview mode is off.
     */
    public void setPreviewMode(boolean enabled, OnFilePreviewListener listener) {
        boolean previewLayout = isTabletLayout && enabled && listener != null;
        this.previewListener = previewLayout ? listener : null;
        this.previewMode = previewLayout;
    }

    public void setResultColumnCount(int columnCount) {
        // Phone layouts always get one column. On a tablet, 2 gives 2 and any other value, such as
        // 3, gives 1. Rows are notified only when the value actually changes.
        byte validColumn = isTabletLayout && columnCount == 2 ? (byte) 2 : (byte) 1;
        if (resultColumns == validColumn) return;
        resultColumns = validColumn;
        if (getItemCount() > 0) {
            notifyItemRangeChanged(0, getItemCount(), LAYOUT_PAYLOAD);
        }
    }

    /**
     * The diff is computed from copies of the old models and the old query before anything
     * changes. The shared lists are updated before dispatchUpdatesTo because the binds it triggers
     * read items and itemModels. A null newItems empties the list.
     */
    public void submitItems(List<DocItem> newItems, @Nullable String query) {
        final ArrayList<DocItem> oldItems = items;
        final ArrayList<DocItem> updatedItems = newItems == null ? new ArrayList<DocItem>() : new ArrayList<DocItem>(newItems);
        final ArrayList<SearchItemModel> oldModels = new ArrayList<>(itemModels);
        final ArrayList<SearchItemModel> updatedModels = toItemModels(updatedItems);
        final String oldQuery = searchQuery;
        final String updatedQuery = query == null ? "" : query;
        final DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffCallback(oldModels, updatedModels, oldQuery, updatedQuery));
        searchQuery = updatedQuery;
        // oldItems is the same list as items, so the row list is cleared and refilled in place.
        oldItems.clear();
        oldItems.addAll(updatedItems);
        itemModels.clear();
        itemModels.addAll(updatedModels);
        diff.dispatchUpdatesTo(this);
        selectionDelegate.onDataChanged();
    }

    /**
     * Rows are matched by id, not by path. Only the first match is changed. Its name fields and
     * path are copied into the existing DocItem, and its model is rebuilt so the next diff
     * compares against the new values.
     */
    public void update(DocItem item) {
        for (int i = 0; i < items.size(); i++) {
            DocItem docItem = items.get(i);
            if (docItem.id == item.id) {
                docItem.fileName = item.fileName;
                docItem.title = item.title;
                docItem.setDisplayName(item.getDisplayName());
                docItem.data = item.data;
                itemModels.set(i, new SearchItemModel(docItem));
                // A full change notification, so the thumbnail, details and click listeners are
                // all rebound for the new path.
                notifyItemChanged(i);
                return;
            }
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public final SearchItemAdapter outer = SearchItemAdapter.this;
        public final DocsItemBinding binding;
        public final RowBinder rowBinder;
        public final ThumbnailHolder thumbnailHolder;

        /**
         * The running non-PDF thumbnail task, or null. It is cancelled and cleared by
         * cancelPendingLoads.
         */
        public GetThumbnailTask thumbnailTask;
        public PdfThumbnailRequests.Request thumbnailRequest;
        // Incremented on every cancel so stale PDF thumbnail callbacks can be ignored.
        public int generation;
        /**
         * True from the moment a load is requested until it is cancelled. It stops
         * startThumbnailLoad from starting a second load for the same bind.
         */
        public boolean thumbnailPending;
        /**
         * Computed once per full bind and reused by partial detail rebinds.
         */
        public String detailText = "";
        /**
         * Path of the row this holder last showed details for, and null once recycled.
         */
        public String dataPath;

        public ItemViewHolder(DocsItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            rowBinder = new RowBinder(binding.getRoot());
            thumbnailHolder = new ThumbnailHolder(binding.itemImageview, com.bumptech.glide.Glide.with(binding.getRoot()));
        }

        public final void applyLayoutSizes() {
            // Phone rows keep the sizes from the inflated layout, and only the tablet layout is
            // resized here.
            if (!isTabletLayout) return;
            byte columns = resultColumns;
            DocumentRowPresentation.apply(itemView);
            int minHeight;
            if (columns == 2) {
                // Two-column rows use a 76dp minimum height, for example 152 px at density 2.0.
                // Single-column rows use the folder-list dimension.
                minHeight = Math.round(itemView.getResources().getDisplayMetrics().density * 76.0F);
            } else {
                minHeight = itemView.getResources().getDimensionPixelSize(R.dimen.folder_list_file_min_height);
            }
            itemView.setMinimumHeight(minHeight);
            if (itemView instanceof ConstraintLayout) {
                ((ConstraintLayout) itemView).setMinHeight(minHeight);
            }
            View thumbnailView = itemView.findViewById(R.id.item_imageview);
            ViewGroup.LayoutParams thumbnailParams = thumbnailView.getLayoutParams();
            thumbnailParams.height = thumbnailParams.width = itemView.getResources().getDimensionPixelSize(R.dimen.file_list_thumbnail_size);
            thumbnailView.setLayoutParams(thumbnailParams);
            TextView nameView = itemView.findViewById(R.id.item_name);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            TextView detailView = itemView.findViewById(R.id.item_detail);
            detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            View divider = itemView.findViewById(R.id.document_item_divider);
            ViewGroup.MarginLayoutParams dividerParams = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
            dividerParams.setMarginStart(itemView.getResources().getDimensionPixelSize(R.dimen.file_list_text_start_inset));
            divider.setLayoutParams(dividerParams);
        }

        public void bind(int position) {
            applyLayoutSizes();
            DocItem docItem = items.get(position);
            // The doc type is taken from the path and shared by the row's click and popup
            // listeners.
            DocType docType = DocTypeFactory.docType(docItem.data);
            bindThumbnail(position);
            // Detail text is computed before bindDetails, because bindDetails reads the field and
            // does not recompute it.
            detailText = ItemDetails.get(context, docItem);
            bindDetails(position);

            final SearchItemClickListener fileClickListener = new SearchItemClickListener(SearchItemAdapter.this, docType, docItem);
            // The long-click goes straight to the file listener, while the plain click first checks
            // that this holder is still bound to a row.
            binding.getRoot().setOnClickListener(v -> {
                if (getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                    fileClickListener.onClick(v);
                }
            });
            binding.getRoot().setOnLongClickListener(fileClickListener);

            binding.itemPopupImageview.setOnClickListener(new PopupClickListener(SearchItemAdapter.this, docType, docItem));
        }

        public final void bindDetails(int position) {
            // Positions from stale notifications fall outside the list and are ignored.
            if (position < 0 || position >= items.size()) return;
            dataPath = items.get(position).data;
            DocItem docItem = items.get(position);
            String name = "";
            if (docItem != null) {
                String displayName = docItem.getDisplayName();
                // The display name falls back to the title when it is empty. If both are null the
                // name is the empty string.
                if (TextUtils.isEmpty(displayName)) {
                    displayName = docItem.title;
                }
                if (displayName != null) {
                    name = displayName;
                }
            }
            SpannableString nameSpan = new SpannableString(name);
            if (!TextUtils.isEmpty(searchQuery)) {
                int highlightColor = context.getColor(DrawableUtils.getColorResId(name));
                // The query is trimmed and split on single spaces, and only the first occurrence
                // of each keyword is made bold and colored. For example, the name "report
                // draft.docx" with the query " draft " gets spans over 7 to 12.
                String[] keywords = searchQuery.trim().split(" ");
                for (String keyword : keywords) {
                    List<StringFindUtils.Range> ranges = StringFindUtils.findAll(name, keyword);
                    if (ranges.isEmpty()) continue;
                    StringFindUtils.Range range = ranges.get(0);
                    int start = range.start;
                    int end = start + range.length;
                    // A failure while setting a span is logged and the row is still bound with
                    // whatever spans were set.
                    try {
                        nameSpan.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        nameSpan.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            }
            DocumentRowText rowText = DocumentRowText.from(nameSpan, detailText, false);
            SpannableString detailSpan = new SpannableString(rowText.metadata);
            // When the row title is shorter than the name, the highlight spans after the title,
            // skipping one character, are copied onto the start of the metadata text so matches
            // there stay highlighted.
            if (rowText.title.length() < name.length()) {
                TextUtils.copySpansFrom(nameSpan, rowText.title.length() + 1, name.length(), CharacterStyle.class, detailSpan, 0);
            }
            rowBinder.bind(rowText, rowText.title, detailSpan, false);
            if (isTabletLayout && resultColumns == 2) {
                DocumentReadingProgress.bind(binding.getRoot().findViewById(R.id.item_reading_progress), rowText.progressPercent, true);
            }
            // Selection and preview state are rebound on every detail pass, so a detail or layout
            // payload also refreshes them.
            TabletPreviewSelection.bind(binding.getRoot(), items.get(position).data);
            selectionDelegate.bind(binding.getRoot(), SelectedFile.from(items.get(position)));
        }

        public void bindThumbnail(int position) {
            if (position < 0 || position >= items.size()) return;
            final DocItem docItem = items.get(position);
            final String path = docItem.data;
            // When the image view is already tagged with this path, the current drawable is kept
            // and only pending loads are cancelled, so a refresh does not flash the placeholder. A
            // different path clears the old image fully.
            final boolean hasPath = path != null && path.equals(binding.itemImageview.getTag());
            final Drawable oldThumbnail = hasPath ? binding.itemImageview.getDrawable() : null;
            if (hasPath) {
                cancelPendingLoads();
            } else {
                clearThumbnail();
            }
            activeHolders.add(this);
            binding.itemImageview.setTag(path);
            // The file-type icon is shown as a placeholder unless a drawable for the same path is
            // already there.
            if (!hasPath || oldThumbnail == null) {
                binding.itemImageview.setImageDrawable(DrawableUtils.getDrawable(context, docItem.fileName));
            }
            binding.itemLockImageview.setVisibility(View.INVISIBLE);
            // With thumbnails paused or no path, the row keeps its placeholder and
            // thumbnailPending stays false, so a later startThumbnailLoad can try again.
            if (!thumbnailsActive || TextUtils.isEmpty(path)) return;
            thumbnailPending = true;
            if (FileExtensions.hasExtensionIn(path, FileExtensions.pdfFormats)) {
                // The generation at request time goes to the callback. Any cancel since then
                // raises generation, so a late result can be recognized as stale.
                final int thumbnailGeneration = generation;
                thumbnailRequest = PdfListThumbnails.get(context).load(path, new PdfThumbnailCallback(this, thumbnailGeneration, path, (byte) 1));
            } else if (LockedFileHelper.isLockedFile(context, path)) {
                binding.itemLockImageview.setVisibility(View.VISIBLE);
                binding.itemImageview.setImageDrawable(DrawableUtils.getDrawable(context, docItem.fileName));
            } else {
                binding.itemLockImageview.setVisibility(View.INVISIBLE);
                thumbnailTask = new GetThumbnailTask(context, path, binding.itemImageview, binding.itemLockImageview);
                GetThumbnailTask.execute(thumbnailTask);
            }
        }

        public final void cancelPendingLoads() {
            // Raising generation makes earlier PDF callbacks stale even if their request cannot be
            // stopped.
            generation++;
            thumbnailPending = false;
            if (thumbnailRequest != null) {
                thumbnailRequest.cancel();
                thumbnailRequest = null;
            }
            if (thumbnailTask != null) {
                // Passing false cancels the task without interrupting a thread already running it.
                thumbnailTask.cancel(false);
                thumbnailTask = null;
            }
            thumbnailHolder.cancelRequest();
        }

        public final void startThumbnailLoad() {
            // No load starts while thumbnails are paused, one is already pending, or the row is
            // off screen.
            if (!thumbnailsActive || thumbnailPending || !itemView.isAttachedToWindow()) return;
            int position = getBindingAdapterPosition();
            // During a pending adapter update the position can be NO_POSITION. Then nothing is
            // loaded, and the next bind or attach starts it.
            if (position != RecyclerView.NO_POSITION) {
                bindThumbnail(position);
            }
        }

        public final void clearThumbnail() {
            cancelPendingLoads();
            thumbnailHolder.cancelRequest();
            ThumbnailTarget target = thumbnailHolder.target;
            thumbnailHolder.target = null;
            thumbnailHolder.imageView.setImageDrawable(null);
            if (target != null) {
                // The Glide target is released through the request manager once its reference has
                // been dropped from the holder, so it cannot deliver into this view again.
                thumbnailHolder.requestManager.clear(target);
            }
            // With the tag removed, the next bindThumbnail treats any path as new and shows the
            // placeholder.
            binding.itemImageview.setTag(null);
        }
    }

    /**
     * Builds one model per item in the same order, keeping the index alignment with items that the
     * diff and update rely on.
     */
    public static ArrayList<SearchItemModel> toItemModels(ArrayList<DocItem> items) {
        ArrayList<SearchItemModel> models = new ArrayList<>(items.size());
        for (DocItem item : items) {
            models.add(new SearchItemModel(item));
        }
        return models;
    }
}
