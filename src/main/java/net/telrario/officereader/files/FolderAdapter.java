/*
 * Shows a folder's entries in a RecyclerView, with folders kept ahead of files and each absolute
 * path given a stable id that can carry over from a previous adapter. The items list, the
 * folderPaths set and the details map are all keyed by absolute path. delete, replaceItem and
 * updateDetails change them together, re-sort with sortFoldersFirst and then notify. When a
 * create-folder action is set, or two columns are used, header rows are inserted, and
 * toAdapterPosition, toItemIndex and isHeaderPosition convert between adapter positions and list
 * indexes. ItemViewHolder binds either a header row or an item row, and partial rebinds are keyed
 * by the two payload objects.
 */
package net.telrario.officereader.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.telrario.officereader.R;
import net.telrario.officereader.tasks.GetMediaThumbnailTask;
import net.telrario.officereader.tasks.GetThumbnailTask;
import net.telrario.officereader.ui.FileActionMenus;
import net.telrario.officereader.ui.adapters.DocumentRowPresentation;
import net.telrario.officereader.ui.adapters.details.DocumentReadingProgress;
import net.telrario.officereader.ui.adapters.details.DocumentRowText;
import net.telrario.officereader.ui.selection.FileSelectionDelegate;
import net.telrario.officereader.ui.selection.FileSelectionRow;
import net.telrario.officereader.ui.selection.SelectableFileAdapter;
import net.telrario.officereader.ui.selection.SelectedFile;
import net.telrario.officereader.utils.DrawableUtils;

import unnamed.AccessibilityUtils;
import unnamed.ActionMenuDialog;
import unnamed.AppUtils;
import unnamed.AsyncTaskRunner;
import unnamed.DispatchingClickListener;
import unnamed.ErrorLogger;
import unnamed.FileExtensions;
import unnamed.FolderItemListener;
import unnamed.HostActivity;
import unnamed.ItemBinder;
import unnamed.MultiTaskHandler;
import unnamed.PopupMenuClickListener;
import unnamed.SelectionCallback;
import unnamed.StringUtils2;

/**
 * Lists the entries of a folder with folders first, optionally split into sections by header rows.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ItemViewHolder> implements SelectableFileAdapter {
        /**
         * Compared by identity in onBindViewHolder: a thumbnailPayload notification only reloads
         * the row's thumbnail, without a full rebind.
         */
        public static final Object thumbnailPayload = new Object();
        /**
         * A detailsPayload notification only rebinds the section row and detail text, leaving icon
         * and listeners untouched.
         */
        public static final Object detailsPayload = new Object();

        public final Context context;
        /**
         * Holds no null entries and no two files with the same absolute path. After
         * sortFoldersFirst, the first folderCount entries are the folders.
         */
        public final ArrayList<File> items;
        public final NumberFormat numberFormat;

        public final OnClickCallback callback;

        /**
         * Maps absolute path to the detail string shown under the name. It is always a private
         * copy of the map the caller passed.
         */
        public HashMap<String, String> details;
        /**
         * Absolute paths that count as folders; membership decides sort order, icon, menu and
         * selectability.
         */
        public HashSet<String> folderPaths;
        /**
         * Number of leading folder entries in items. It is only correct right after
         * sortFoldersFirst, so every change to items or folderPaths re-sorts.
         */
        public int folderCount;
        public final FileSelectionDelegate selectionDelegate;
        public final BiConsumer itemBinder;
        public Runnable createFolderAction;
        /**
         * Absolute path to stable id; its keys always match the paths in items, which lets
         * indexOfPath reject unknown paths without scanning.
         */
        public final HashMap<String, Long> itemIds = new HashMap<>();
        /**
         * Next id to hand out. Starting at 1 keeps item ids clear of the negative ids that header
         * rows use.
         */
        public long nextItemId = 1L;
        /**
         * Only 1 or 2, enforced by setColumnCount; 2 turns on header rows for a non-empty list.
         */
        public byte columnCount = 1;

        public FolderAdapter(Context context, List<File> list, Map<String,String> details, Set<String> folderPaths, OnClickCallback callback) {
                this(context, list, details, folderPaths, callback, "");
        }

        public FolderAdapter(Context context, List<File> list, Map<String,String> details, Set<String> folderPaths, OnClickCallback callback, String ownerKey) {
                this(context, list, details, folderPaths, callback, ownerKey, null, null);
        }

        /**
         * previous, when given, supplies both the id counter and the per-path ids, so rows that
         * survive a reload keep their ids and new rows get ids the old adapter never used.
         */
        public FolderAdapter(Context context, List<File> list, Map<String,String> details, Set<String> folderPaths,
                OnClickCallback callback, String ownerKey, FolderAdapter previous, ItemBinder binder) {
                super();
                this.context = context;
                numberFormat = NumberFormat.getIntegerInstance(
                        context.getResources().getConfiguration().getLocales().get(0));

                // A null list gives an empty adapter instead of failing.
                items = new ArrayList<>(list == null ? 0 : list.size());
                if (previous != null) {
                        // Continuing the old counter means a new path can never reuse an id that a
                        // still-visible old row holds.
                        nextItemId = previous.nextItemId;
                }
                if(list != null) {
                        for(File file : list) {
                        if (file == null) {
                                continue;
                        }

                        String path = file.getAbsolutePath();
                        // Duplicate paths are dropped and the first occurrence wins; for example
                        // two File objects for the same absolute path add only one row.
                        if (itemIds.containsKey(path)) {
                                continue;
                        }

                        // Reuse the previous adapter's id so stable ids survive a reload.
                        Long id = previous == null ? null : previous.itemIds.get(path);
                        itemIds.put(path, id == null ? nextItemId++ : id);
                        items.add(file);
                        }
                }

                this.callback = callback;
                // A null binder is replaced by a default one built on this adapter.
                this.itemBinder = binder == null ? new ItemBinder((byte) 8, this) : binder;

                // Copying both collections means later changes made by the caller do not leak into
                // the adapter, and the adapter's own removals do not touch the caller's objects.
                this.details = details == null? new HashMap<>() : new HashMap<>(details);
                this.folderPaths = folderPaths == null? new HashSet<>() : new HashSet<>(folderPaths);

                // Must run before any position is requested, because folderCount and the header
                // layout depend on it.
                sortFoldersFirst();

                // Safe here because getItemId returns the per-path id, which stays fixed while the
                // path is in the list.
                setHasStableIds(true);
                // The delegate key is the class name plus ownerKey, so two adapters created with
                // different ownerKey values get different keys; the two shorter constructors pass
                // an empty ownerKey.
                selectionDelegate = new FileSelectionDelegate(context, this,
                        new SelectionCallback((byte) 11, this),
                        getClass().getName() + ":" + ownerKey);
        }

        /**
         * Replaces the details and folder set. A changed folder set re-sorts the list;
         * otherwise only the row details are rebound.
         */
        public void updateDetails(Map<String,String> details, Set<String> folderPaths) {
                this.details = details == null? new HashMap<>() : new HashMap<>(details);
                HashSet<String> newFolderPaths = folderPaths == null? new HashSet<>() : new HashSet<>(folderPaths);
                // Only a change in which paths are folders can move rows or change the header
                // count, so equal sets skip the re-sort.
                boolean typeChanged = !this.folderPaths.equals(newFolderPaths);
                this.folderPaths = newFolderPaths;

                if (typeChanged) {
                        sortFoldersFirst();
                        // A full refresh is needed because folderCount, and with it the header
                        // positions and item count, may have changed.
                        notifyDataSetChanged();
                } else if (getItemCount() > 0) {
                        // The range covers header positions as well; onBindViewHolder sends those
                        // to bindSectionHeader, so the payload is harmless there.
                        notifyItemRangeChanged(0, getItemCount(), detailsPayload);
                }
        }

        /**
         * Unknown or null files are ignored. Otherwise the path is dropped from all four
         * collections, which keeps itemIds in step with items for indexOfPath.
         */
        public void delete(File file) {
                if (file == null) {
                        return;
                }

                String path = file.getAbsolutePath();
                int index = indexOfPath(path);
                if (index < 0) {
                        return;
                }

                items.remove(index);
                itemIds.remove(path);
                details.remove(path);
                folderPaths.remove(path);
                // Removing a folder lowers folderCount, so the partition and header positions are
                // recomputed before the full refresh.
                sortFoldersFirst();
                notifyDataSetChanged();
        }

        /**
         * Puts newFile in place of oldFile, carrying over its details and folder state.
         * A null newFile removes oldFile.
         */
        public final void replaceItem(File oldFile, File newFile) {
                if (newFile == null) {
                        delete(oldFile);
                        return;
                }
                if (oldFile == null) {
                        return;
                }

                String oldPath = oldFile.getAbsolutePath();
                String newPath = newFile.getAbsolutePath();
                int index = indexOfPath(oldPath);
                // Nothing happens when the old path is not listed or when both files have the same
                // absolute path.
                if (index < 0 || oldPath.equals(newPath)) {
                        return;
                }

                // Looked up before the set, so an existing entry for newPath is found at its own
                // index and not at the slot being overwritten.
                int newIndex = indexOfPath(newPath);
                items.set(index, newFile);
                if (newIndex >= 0) {
                        // If newPath was already listed, its old row is removed so the path stays
                        // unique; it keeps the id it already had, and only a path new to the list
                        // gets a fresh id.
                        items.remove(newIndex);
                } else {
                        itemIds.put(newPath, nextItemId++);
                }
                itemIds.remove(oldPath);

                // Details move with the file. If the old file had none, any stale detail under the
                // new path is cleared so the row does not show another file's text.
                String oldDetail = details.remove(oldPath);
                if (oldDetail == null) {
                        details.remove(newPath);
                } else {
                        details.put(newPath, oldDetail);
                }

                // Folder state also follows the old file. For example, renaming folder Docs to
                // Papers makes Papers a folder and keeps it in the folder section.
                boolean folder = folderPaths.remove(oldPath);
                if (folder) {
                        folderPaths.add(newPath);
                } else {
                        folderPaths.remove(newPath);
                }

                sortFoldersFirst();
                notifyDataSetChanged();
        }

        /**
         * Moves folders ahead of files, keeping their order, and records the folder count.
         */
        public final void sortFoldersFirst() {
                ArrayList<File> sorted = new ArrayList<>(items.size());
                for (File item : items) {
                        if (item != null && folderPaths.contains(item.getAbsolutePath())) {
                                sorted.add(item);
                        }
                }
                folderCount = sorted.size();
                for (File item : items) {
                        if (item != null && !folderPaths.contains(item.getAbsolutePath())) {
                                sorted.add(item);
                        }
                }

                // The list is refilled in place because items is final and getItems hands out a
                // view of this same list.
                items.clear();
                items.addAll(sorted);
        }

        /**
         * Returns the list index of the absolute path, or -1. The itemIds check rejects unknown
         * paths at once, and the linear scan only runs for listed paths.
         */
        public final int indexOfPath(String path) {
                if (!itemIds.containsKey(path)) {
                        return -1;
                }

                for (int i = 0; i < items.size(); i++) {
                        if (path.equals(items.get(i).getAbsolutePath())) {
                                return i;
                        }
                }

                return -1;
        }

        public List<File> getItems() {
                // A read-only view of the live list, so callers see later changes but cannot make
                // them.
                return Collections.unmodifiableList(items);
        }

        /**
         * A non-null action adds header rows with a create button, and null removes them. The item
         * count changes either way, hence the full refresh.
         */
        public void setCreateFolderAction(Runnable action) {
                createFolderAction = action;
                notifyDataSetChanged();
        }

        public void setColumnCount(int count) {
                // Any value other than 2 becomes 1; for example 3 or 0 gives a single column.
                byte clamped = (byte)(count == 2? 2 : 1);
                if (columnCount == clamped) {
                        return;
                }

                columnCount = clamped;
                notifyDataSetChanged();
        }

        // Header rows shift item positions: one before the folders and, when both sections show, one before the files.
        public final int toAdapterPosition(int itemIndex) {
                if (!hasHeaderRow()) {
                        return itemIndex;
                }

                return itemIndex + 1 + (hasFilesSection() && itemIndex >= folderCount ? 1 : 0);
        }

        /**
         * Returns NO_POSITION for header rows. Otherwise it reverses toAdapterPosition: in the
         * same example, position 4 is greater than folderCount+1 = 3, so it maps to 4-1-1 = 2.
         */
        public final int toItemIndex(int adapterPosition) {
                if (isHeaderPosition(adapterPosition)) {
                        return RecyclerView.NO_POSITION;
                }
                if (!hasHeaderRow()) {
                        return adapterPosition;
                }
                return adapterPosition - 1 - (hasFilesSection() && adapterPosition > folderCount + 1 ? 1 : 0);
        }

        public final boolean isHeaderPosition(int adapterPosition) {
                // The second header sits right after the last folder, at folderCount+1, and exists
                // only when a files section is shown.
                return hasHeaderRow()
                        && (adapterPosition == 0 || (hasFilesSection() && adapterPosition == folderCount + 1));
        }

        /**
         * Meant to be checked only for header positions: header 0 is the folders header when a
         * create action exists or there are folders. With two columns, no action and no folders,
         * header 0 is the files header instead.
         */
        public final boolean isCreateButtonPosition(int adapterPosition) {
                return adapterPosition == 0
                        && (hasCreateFolderAction() || folderCount > 0);
        }

        /**
         * With a create action, the folders header always shows, so a second header is needed
         * whenever any file exists. Without one, a separate files header only appears when there
         * are both folders and files.
         */
        public final boolean hasFilesSection() {
                return hasCreateFolderAction()
                        ? folderCount < items.size()
                        : folderCount > 0 && folderCount < items.size();
        }

        public final boolean hasHeaderRow() {
                // For example, two columns with no action, 3 folders and no files give one header
                // row showing the folder count.
                return hasCreateFolderAction() || (columnCount == 2 && !items.isEmpty());
        }

        public final boolean hasCreateFolderAction() {
                return createFolderAction != null;
        }

        @Override
        public FileSelectionDelegate getSelectionDelegate() {
                return selectionDelegate;
        }

        // Folders are not selectable.
        public final SelectedFile toSelectedFile(File item) {
                return item == null || folderPaths.contains(item.getAbsolutePath())
                        ? null
                        : SelectedFile.from(item);
        }

        @Override @NonNull
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The view type tells the holder whether it is a header row, which hides the item
                // content once at creation.
                return new ItemViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.folder_item, parent, false),
                        viewType == 1);
        }

        @Override
        public int getItemViewType(int position) {
                // Header and item rows use different view types, so a recycled holder never
                // switches between header layout and item layout.
                return isHeaderPosition(position)
                        ? 1
                        : ItemViewHolder.currentViewType;
        }

        @Override
        public long getItemId(int position) {
                // Header rows get fixed negative ids.
                if (isHeaderPosition(position)) {
                        // Header ids sit below NO_ID and differ from each other, so they cannot
                        // clash with item ids, which start at 1.
                        return isCreateButtonPosition(position) ? RecyclerView.NO_ID - 1L : RecyclerView.NO_ID - 2L;
                }
                // Item rows look up the id by absolute path; this relies on itemIds holding every
                // listed path.
                File item = items.get(toItemIndex(position));
                return itemIds.get(item.getAbsolutePath());
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
                if (isHeaderPosition(position)) {
                        holder.bindSectionHeader(isCreateButtonPosition(position));
                        return;
                }
                int itemIndex = toItemIndex(position);
                boolean fullBind = true;
                // Both payload kinds can arrive together after coalescing, and each one applies
                // its own partial update. A full bind only happens when neither payload is
                // present.
                if (payloads.contains(detailsPayload)) {
                        fullBind = false;
                        holder.bindSectionRow(itemIndex);
                        if (itemIndex >= 0 && itemIndex < items.size()) {
                                holder.bindDetails(items.get(itemIndex));
                        }
                }

                if (payloads.contains(thumbnailPayload)) {
                        fullBind = false;
                        if (itemIndex >= 0 && itemIndex < items.size()) {
                                File item = items.get(itemIndex);
                                // Folders never get thumbnails; their icon is fixed in bind.
                                if (!folderPaths.contains(item.getAbsolutePath())) {
                                        holder.loadThumbnail(item);
                                }
                        }
                }

                if (fullBind) {
                        // The base implementation falls back to the two-argument onBindViewHolder
                        // below for a full bind.
                        super.onBindViewHolder(holder, position, payloads);
                }
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
                if (isHeaderPosition(position)) {
                        holder.bindSectionHeader(isCreateButtonPosition(position));
                        return;
                }
                // Passes the list index, not the adapter position, because bind reads items
                // directly.
                holder.bind(toItemIndex(position));
        }

        @Override
        public int getItemCount() {
                // Adds one header row, or two when both sections show; for example 5 items with a
                // create action and 2 folders give 7 positions.
                return items.size() + (hasHeaderRow() ? (hasFilesSection() ? 2 : 1) : 0);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
                super.onAttachedToRecyclerView(recyclerView);
                // The delegate is attached after the base call and detached before it, so it only
                // follows the RecyclerView while the adapter is attached.
                selectionDelegate.attachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
                selectionDelegate.detachedFromRecyclerView(recyclerView);
                super.onDetachedFromRecyclerView(recyclerView);
        }

        // Header rows span all columns.
        public int getSpanSize(int position) {
                // Header rows take the full width of the current column count, and item rows take
                // one column.
                return isHeaderPosition(position) ? columnCount : 1;
        }

        /**
         * Finds the first non-folder row whose absolute or canonical path equals thumbnailPath and
         * sends it a thumbnail-only rebind. Returns true only when a row was found.
         */
        public boolean refreshThumbnail(String thumbnailPath) {
                if (StringUtils2.isEmpty(thumbnailPath) || items == null) {
                        return false;
                }

                for (int i = 0; i < items.size(); i++) {
                        File file = items.get(i);
                        if (folderPaths.contains(file.getAbsolutePath())) {
                                continue;
                        }

                        boolean sameFile;
                        try {
                                sameFile = thumbnailPath.equals(file.getAbsolutePath())
                                        || thumbnailPath.equals(file.getCanonicalPath());
                        } catch (Exception e) {
                                sameFile = thumbnailPath.equals(file.getAbsolutePath());
                        }
                        if (sameFile) {
                                // The list index is converted to an adapter position so that
                                // header rows are skipped over.
                                notifyItemChanged(toAdapterPosition(i), thumbnailPayload);
                                return true;
                        }
                }

                return false;
        }

        /**
         * Opens a folder or file action sheet depending on folder membership. context must be a
         * HostActivity, because the cast supplies the fragment manager.
         */
        public final void showActionMenu(File item) {
                String name = item.getName();
                boolean isFolder = folderPaths.contains(item.getAbsolutePath());
                if (isFolder) {
                        ActionMenuDialog dialog = FileActionMenus.builder(context, R.menu.menu_folder_actions, name);
                        dialog.callback = new FolderBottomSheetCallback(context, item, callback, null);
                        dialog.show(((HostActivity) context).getSupportFragmentManager(), "folder_action_dialog");
                } else {
                        ActionMenuDialog dialog = FileActionMenus.builder(context, R.menu.menu_file_actions, name);
                        dialog.callback = new FileBottomSheetCallback(context, item,
                                new MultiTaskHandler(this, item, (byte) 12));
                        dialog.show(((HostActivity) context).getSupportFragmentManager(), "file_action_dialog");
                }
        }

        /**
         * Binds one row: either a section header, when created for view type 1, or a file or
         * folder row, where bind, bindDetails and loadThumbnail serve full and partial updates.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
                /**
                 * The view type used for every non-header row; headers use 1.
                 */
                public static final int currentViewType = 0;
                public final FolderAdapter adapter = FolderAdapter.this;

                public final AppCompatImageView iconView;
                public final AppCompatTextView nameView;
                public final AppCompatTextView progressView;
                public final AppCompatImageButton popupButton;
                public final ConstraintLayout contentLayout;
                public final View sectionHeader;
                public final AppCompatTextView sectionTitle;
                public final AppCompatTextView sectionCount;
                public final View createButton;

                public final View itemDivider;

                /**
                 * The one-argument form builds an item row.
                 */
                public ItemViewHolder(View itemView) {
                        this(itemView, false);
                }

                public ItemViewHolder(View itemView, boolean sectionHeader) {
                        super(itemView);
                        iconView = itemView.findViewById(R.id.item_imageview);
                        nameView = itemView.findViewById(R.id.item_name);
                        AppCompatTextView folderDetailView = itemView.findViewById(R.id.item_detail);
                        progressView = itemView.findViewById(R.id.item_reading_progress);
                        popupButton = itemView.findViewById(R.id.item_popup_imageview);
                        contentLayout = itemView.findViewById(R.id.folder_item_content);
                        // Applied once per holder, since the content layout is reused across
                        // binds.
                        DocumentRowPresentation.apply(contentLayout);
                        this.sectionHeader = itemView.findViewById(R.id.folder_section_header);
                        sectionTitle = itemView.findViewById(R.id.folder_section_title);
                        sectionCount = itemView.findViewById(R.id.folder_section_count);
                        createButton = itemView.findViewById(R.id.folder_create_button);
                        itemDivider = itemView.findViewById(R.id.folder_item_divider);
                        // Marked as a heading at creation; bindSectionHeader may later move the
                        // heading role to the title.
                        AccessibilityUtils.setAccessibilityHeading(this.sectionHeader, true);
                        // Header rows show only the section header.
                        if (sectionHeader) {
                                contentLayout.setVisibility(View.GONE);
                                itemDivider.setVisibility(View.GONE);
                        }
                        popupButton.setVisibility(View.VISIBLE);
                }

                /**
                 * position is a list index, already converted from the adapter position by
                 * onBindViewHolder.
                 */
                public void bind(int position) {
                        File item = items.get(position);
                        String name = item.getName();
                        bindSectionRow(position);

                        boolean isFolder = folderPaths.contains(item.getAbsolutePath());
                        if (isFolder) {
                                // Folders use fixed icons; clear the thumbnail path a recycled file row may have left.
                                iconView.setTag(null);
                                // Matched against the folder name without regard to case, so a
                                // folder named Music also gets the music icon.
                                if ("music".equalsIgnoreCase(name)) {
                                        iconView.setImageResource(R.drawable.ic_folder_music_24dp);
                                } else if ("movies".equalsIgnoreCase(name)) {
                                        iconView.setImageResource(R.drawable.ic_folder_video_24dp);
                                } else if ("pictures".equalsIgnoreCase(name)) {
                                        iconView.setImageResource(R.drawable.ic_folder_image_24dp);
                                } else if ("download".equalsIgnoreCase(name)) {
                                        iconView.setImageResource(R.drawable.ic_folder_download_24dp);
                                } else {
                                        iconView.setImageResource(R.drawable.ic_folder_24dp);
                                }
                        } else {
                                loadThumbnail(item);
                        }

                        nameView.setText(name);
                        bindDetails(item);

                        // New listeners are set on each bind so that a recycled row acts on its
                        // current file and not on the one it showed before.
                        FolderItemListener listener = new FolderItemListener(FolderAdapter.this, item);
                        contentLayout.setOnClickListener(listener);
                        contentLayout.setOnLongClickListener(listener);

                        PopupMenuClickListener popupMenuClickListener = new PopupMenuClickListener(FolderAdapter.this, item);
                        popupButton.setOnClickListener(popupMenuClickListener);
                }

                /**
                 * Without header rows, the first folder and the first file show their own section header.
                 * The divider shows only between rows of the same kind.
                 */
                public final void bindSectionRow(int itemIndex) {
                        File item = items.get(itemIndex);
                        boolean isFolder = folderPaths.contains(item.getAbsolutePath());
                        // Header rows replace these inline headers, so inline headers only show
                        // without them. When there are no folders, index 0 equals folderCount and
                        // shows the Files header.
                        boolean showHeader = !hasHeaderRow()
                                && (itemIndex == 0 || itemIndex == folderCount);

                        // An item row never shows the create button, so it is hidden and its
                        // listener dropped in case the view had it.
                        createButton.setVisibility(View.GONE);
                        createButton.setOnClickListener(null);
                        sectionHeader.setVisibility(showHeader ? View.VISIBLE : View.GONE);
                        if (showHeader) {
                                String title = context.getString(isFolder ? R.string.folder_list_folders : R.string.folder_list_files);
                                String count = numberFormat.format(isFolder ? folderCount : items.size() - folderCount);
                                sectionTitle.setText(title);
                                sectionCount.setText(count);
                                sectionHeader.setContentDescription(title + ", " + count);
                        } else {
                                sectionTitle.setText(null);
                                sectionCount.setText(null);
                                sectionHeader.setContentDescription(null);
                        }
                        int minHeight = context.getResources().getDimensionPixelSize(isFolder
                                ? R.dimen.folder_list_folder_min_height
                                : R.dimen.folder_list_file_min_height);
                        contentLayout.setMinHeight(minHeight);
                        // For example, with folders [A, B] and files [c], A shows a divider, while
                        // B does not because c is a file; the last row never shows one.
                        boolean showDivider = itemIndex + 1 < items.size()
                                && isFolder == folderPaths.contains(items.get(itemIndex + 1).getAbsolutePath());
                        itemDivider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
                }

                /**
                 * createButtonRow picks the folders title and count; otherwise the files title and
                 * count are used. For example, with 2 folders out of 5 items, the files header
                 * shows 3.
                 */
                public final void bindSectionHeader(boolean createButtonRow) {
                        sectionHeader.setVisibility(View.VISIBLE);
                        String title = context.getString(createButtonRow ? R.string.folder_list_folders : R.string.folder_list_files);
                        String count = numberFormat.format(createButtonRow ? folderCount : items.size() - folderCount);
                        sectionTitle.setText(title);
                        sectionCount.setText(count);
                        sectionHeader.setContentDescription(title + ", " + count);

                        // With the create button shown, accessibility focus moves from the header to its title.
                        boolean showCreateButton = createButtonRow && hasCreateFolderAction();
                        createButton.setVisibility(showCreateButton ? View.VISIBLE : View.GONE);
                        createButton.setOnClickListener(showCreateButton ? new DispatchingClickListener((byte) 20, this) : null);
                        // Without the button, the whole header is read as one heading. With the
                        // button, the title carries the heading and the count, and the button
                        // stays separately focusable.
                        sectionHeader.setImportantForAccessibility(showCreateButton
                                ? View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                                : View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                        AccessibilityUtils.setAccessibilityHeading(sectionHeader, !showCreateButton);
                        sectionTitle.setImportantForAccessibility(showCreateButton
                                ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
                                : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        AccessibilityUtils.setAccessibilityHeading(sectionTitle, showCreateButton);
                        sectionTitle.setContentDescription(showCreateButton ? AppUtils.concat(title, ", ", count) : null);
                        // Clearing the header's description keeps the title and count from being
                        // read twice.
                        if (showCreateButton) {
                                sectionHeader.setContentDescription(null);
                        }
                }

                /**
                 * Fills the detail text, reading progress, content descriptions, options label and
                 * selection state from the details map; a missing detail shows as a single space.
                 */
                public final void bindDetails(File item) {
                        String path = item.getAbsolutePath();
                        boolean isFolder = folderPaths.contains(path);
                        Context context = FolderAdapter.this.context;
                        DocumentRowText text = DocumentRowText.from(item.getName(), details.get(path), isFolder);
                        String metadata = details.get(path) == null ? " " : details.get(path);
                        CharSequence selectionMetadata = metadata;
                        int progressPercent = text.progressPercent;
                        // For files with reading progress, the metadata text comes from the detail
                        // string alone, with an empty name.
                        if (!isFolder && progressPercent >= 0) {
                                metadata = DocumentRowText.from("", details.get(path), false).metadata;
                        }
                        if (!isFolder) {
                                selectionMetadata = text.selectionMetadata(text.metadata);
                        }
                        // Folders never show reading progress, whatever their detail string holds.
                        if (isFolder) {
                                progressPercent = -1;
                        }
                        String progressDescription = DocumentReadingProgress.bind(progressView, progressPercent);
                        // An empty or null progress description adds nothing, so no stray comma
                        // ends up in the spoken text.
                        String progressContentDescription = progressDescription == null || progressDescription.length() == 0
                                ? ""
                                : ", " + progressDescription;
                        // Blank metadata, such as the single-space placeholder, is left out, so
                        // the description is just the name plus any progress.
                        String relaxedContentDescription = item.getName()
                                + (metadata.trim().isEmpty() ? "" : ", " + metadata.trim())
                                + progressContentDescription;
                        String selectionContentDescription = item.getName()
                                + (selectionMetadata.length() == 0 ? "" : ", " + selectionMetadata)
                                + progressContentDescription;

                        FileSelectionRow.bindMetadata(contentLayout, metadata, selectionMetadata,
                                relaxedContentDescription, selectionContentDescription);
                        int actionLabelResId = isFolder ? R.string.lbl_folder_options : R.string.lbl_file_options;
                        popupButton.setContentDescription(context.getString(actionLabelResId));

                        // Folders pass null here because toSelectedFile rejects them.
                        selectionDelegate.bind(contentLayout, toSelectedFile(item));
                }

                /**
                 * Shows the type icon, then starts loading a thumbnail. The path is kept as the
                 * view's tag so a recycled row keeps its icon while showing the same file.
                 */
                public final void loadThumbnail(File item) {
                        String name = item.getName();
                        String path = item.getAbsolutePath();
                        // The type icon is only set when the view shows a different file or
                        // nothing at all, so rebinding the same file keeps whatever thumbnail it
                        // already shows.
                        if (!path.equals(iconView.getTag()) || iconView.getDrawable() == null) {
                                iconView.setImageDrawable(DrawableUtils.getDrawable(context, name));
                        }

                        try {
                                // The tag is set before any task starts, so the view records which
                                // file it now shows.
                                iconView.setTag(path);
                                boolean mediaItem = FileExtensions.hasExtensionIn(name, FileExtensions.imageFormats)
                                        || FileExtensions.hasExtensionIn(name, FileExtensions.videoFormats)
                                        || FileExtensions.hasExtensionIn(name, FileExtensions.audioFormats);
                                // Image, video and audio files go to the media thumbnail task;
                                // other non-folder files go to GetThumbnailTask.
                                if (mediaItem) {
                                        AsyncTaskRunner.execute(
                                                new GetMediaThumbnailTask(context, iconView, path, 240),
                                                null);
                                } else if(!folderPaths.contains(path)) {
                                        GetThumbnailTask.execute(GetThumbnailTask.forFolder(context, path, iconView));
                                }
                        } catch (Exception e) {
                                // Any failure while starting a task is logged, and the row keeps
                                // its type icon.
                                ErrorLogger.log(e);
                        }
                }
        }

}
