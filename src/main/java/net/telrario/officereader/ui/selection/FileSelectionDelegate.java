package net.telrario.officereader.ui.selection;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.telrario.officereader.R;

import unnamed.DispatchingClickListener2;
import unnamed.IconTargetState;
import unnamed.LongClickListenerFactory;
import unnamed.Log2;
import unnamed.SelectionDataObserver;

/**
 * Connects the rows of one adapter to the {@link FileSelectionController} found for its context.
 */
public final class FileSelectionDelegate {

    /**
     * Holds the adapter for the delegate's lifetime and uses it to register and unregister the
     * data observer.
     */
    public final Context context;
    public final RecyclerView.Adapter adapter;
    public final Supplier<List<SelectedFile>> itemsSupplier;
    public final String ownerName;
    public final FileSelectionActions.Action action;
    /**
     * Keys are held weakly so row views the RecyclerView discards do not stay reachable; the map
     * is also cleared on detach.
     */
    public final WeakHashMap<View, SelectedFile> boundFiles = new WeakHashMap<>();
    public final SelectionDataObserver dataObserver = new SelectionDataObserver((byte) 0, this);
    public RecyclerView recyclerView;
    public Consumer<List<SelectedFile>> listItemsRemovedListener;

    /**
     * Creates a delegate named after the adapter's class that uses
     * {@link FileSelectionActions.Action#DELETE}.
     *
     * @param context Context of the view that hosts the RecyclerView
     * @param adapter RecyclerView adapter that will own this delegate
     * @param itemsSupplier supplies the current row snapshot
     */
    public FileSelectionDelegate(Context context,
                                 RecyclerView.Adapter adapter,
                                 Supplier<List<SelectedFile>> itemsSupplier) {
        // The owner name is the adapter's fully qualified class name, and the action defaults to
        // DELETE.
        this(context, adapter, itemsSupplier, adapter.getClass().getName());
    }

    /**
     * @param context Context of the view that hosts the RecyclerView
     * @param adapter RecyclerView adapter that will own this delegate
     * @param itemsSupplier supplies the current row snapshot
     * @param action the successful-operation result action
     */
    public FileSelectionDelegate(Context context,
                                 RecyclerView.Adapter adapter,
                                 Supplier<List<SelectedFile>> itemsSupplier,
                                 FileSelectionActions.Action action) {
        this.context = context;
        this.adapter = adapter;
        this.itemsSupplier = itemsSupplier;
        // Same owner name as the three-argument constructor, but with a caller-chosen action.
        this.ownerName = adapter.getClass().getName();
        this.action = requireMutationAction(action);
    }

    /**
     * Creates a delegate with an explicit owner name that uses
     * {@link FileSelectionActions.Action#DELETE}.
     *
     * @param context Context of the view that hosts the RecyclerView
     * @param adapter RecyclerView adapter that will own this delegate
     * @param itemsSupplier supplies the current row snapshot
     * @param ownerName name of the owner
     */
    public FileSelectionDelegate(Context context,
                                 RecyclerView.Adapter adapter,
                                 Supplier<List<SelectedFile>> itemsSupplier,
                                 String ownerName) {
        this(context, adapter, itemsSupplier, ownerName, FileSelectionActions.Action.DELETE);
    }

    /**
     * Creates a delegate with an explicit owner name and result action.
     *
     * @param context Context of the view that hosts the RecyclerView
     * @param adapter RecyclerView adapter that will own this delegate
     * @param itemsSupplier supplies the current row snapshot
     * @param ownerName name of the owner
     * @param action the successful-operation result action
     */
    public FileSelectionDelegate(Context context,
                                 RecyclerView.Adapter adapter,
                                 Supplier<List<SelectedFile>> itemsSupplier,
                                 String ownerName,
                                 FileSelectionActions.Action action) {
        this.context = context;
        this.adapter = adapter;
        this.itemsSupplier = itemsSupplier;
        this.ownerName = ownerName;
        this.action = requireMutationAction(action);
    }

    /**
     * Accepts any non-null action except SHARE. Both rejected cases are reported and then thrown
     * as NullPointerException, so no delegate is ever built with SHARE.
     */
    private static FileSelectionActions.Action requireMutationAction(
            FileSelectionActions.Action action) {
        if (action == null || action == FileSelectionActions.Action.SHARE) {
            Log2.report("An explicit delete or list-removal action is required");
            throw new NullPointerException(
                    "An explicit delete or list-removal action is required");
        }
        return action;
    }

    /**
     * Called by the adapter when its data source changes.
     */
    public void onDataChanged() {
        FileSelectionController controller = FileSelectionController.find(context);
        if (controller != null) {
            controller.onItemsChanged(this);
        }
    }

    /**
     * Registers the delegate-owned adapter-data observer on first attachment.
     *
     * @param recyclerView the attached RecyclerView
     */
    public void attachedToRecyclerView(RecyclerView recyclerView) {
        // Registers the observer only on the first attach. Attaching again while attached replaces
        // the reference but does not register twice.
        if (this.recyclerView == null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        this.recyclerView = recyclerView;

        FileSelectionController controller = FileSelectionController.find(context);
        if (controller != null) {
            // Syncs with the controller before refreshing the rows, so they are redrawn from its
            // current selection.
            controller.syncSelection(this, false);
        }
        notifySelectionChanged();
    }

    /**
     * Unregisters the observer and releases the bound row references.
     *
     * @param recyclerView the detaching RecyclerView
     */
    public void detachedFromRecyclerView(RecyclerView recyclerView) {
        // A detach from any RecyclerView other than the last one attached is ignored, so the
        // observer stays registered for the current one.
        if (this.recyclerView != recyclerView) {
            return;
        }

        FileSelectionController controller = FileSelectionController.find(context);
        if (controller != null) {
            controller.onDetached(this);
        }
        // Clearing the reference lets a later attach register the observer again.
        adapter.unregisterAdapterDataObserver(dataObserver);
        this.recyclerView = null;
        boundFiles.clear();
    }

    /**
     * Binds one row and refreshes its selection state from the controller.
     *
     * @param itemView row view provided by the ViewHolder
     * @param file row item bound to {@code itemView}; {@code null} deactivates it
     */
    public void bind(View itemView, SelectedFile file) {
        // A null file is still recorded, so later refreshes show the row as unavailable.
        boundFiles.put(itemView, file);
        FileSelectionController controller = FileSelectionController.find(context);
        // Without a controller or a file, the icon loses its listeners and is hidden from
        // accessibility.
        boolean interactive = controller != null && file != null;

        DispatchingClickListener2 clickListener = new DispatchingClickListener2(this, itemView, (byte) 6);
        View imageView = itemView.findViewById(R.id.item_imageview);
        if (imageView != null) {
            // The icon state is created once per row view and kept in a tag, so a recycled view
            // reuses it.
            IconTargetState target = (IconTargetState) itemView.getTag(R.id.file_selection_icon_target);
            if (target == null) {
                target = new IconTargetState(itemView, imageView);
                itemView.setTag(R.id.file_selection_icon_target, target);
            }
            target.interactive = interactive;

            imageView.setOnClickListener(interactive ? clickListener : null);
            imageView.setOnLongClickListener(interactive ? new LongClickListenerFactory((byte) 10, itemView) : null);
            imageView.setClickable(interactive);
            imageView.setLongClickable(interactive);
            imageView.setFocusable(interactive);
            imageView.setImportantForAccessibility(interactive
                    ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // When interactive is true, file is non-null here.
            imageView.setContentDescription(interactive ? file.getDisplayName() : null);
            target.refresh();
        }

        updateSelectionState(itemView, file);
    }

    /**
     * Consumes the click whenever selection mode is on, even if nothing is toggled (null file or
     * another owner is active). Returns false otherwise.
     */
    public boolean onClick(SelectedFile file) {
        FileSelectionController controller = FileSelectionController.find(context);
        if (controller != null && controller.isSelecting()) {
            if (file != null && controller.isActive(this)) {
                controller.toggle(this, file);
            }
            return true;
        }
        return false;
    }

    /**
     * For a null file, the long click is consumed only during selection. Otherwise it toggles the
     * file when this delegate is active, or starts selection with it.
     */
    public boolean onLongClick(SelectedFile file) {
        FileSelectionController controller = FileSelectionController.find(context);
        if (controller == null) {
            return false;
        }
        if (file == null) {
            return controller.isSelecting();
        }
        if (controller.isActive(this)) {
            controller.toggle(this, file);
        } else {
            controller.start(this, file);
        }
        return true;
    }

    /**
     * @return a copy of the current snapshot without null rows
     */
    public List<SelectedFile> getItems() {
        // A null or empty supplier result gives an immutable empty list. Any other result is
        // copied without null rows, so callers may modify the copy.
        List<SelectedFile> items = itemsSupplier.get();
        if (items == null || items.isEmpty()) {
            return Collections.emptyList();
        }

        ArrayList<SelectedFile> snapshot = new ArrayList<>(items.size());
        for (SelectedFile item : items) {
            if (item != null) {
                snapshot.add(item);
            }
        }
        return snapshot;
    }

    /**
     * Sets the listener for items removed from the list.
     *
     * @param listener receives the removed items, or {@code null} to clear it
     */
    public void setOnListItemsRemoved(Consumer<List<SelectedFile>> listener) {
        listItemsRemovedListener = listener;
    }

    public boolean isSelecting() {
        FileSelectionController controller = FileSelectionController.find(context);
        return controller != null && controller.isSelecting();
    }

    /**
     * Refreshes the selection state of all currently bound rows.
     */
    public void notifySelectionChanged() {
        // Loops over a copy of the entries. A key can be cleared after the copy is taken, and
        // those entries are skipped.
        for (Map.Entry<View, SelectedFile> entry : new ArrayList<>(boundFiles.entrySet())) {
            if (entry.getKey() == null) {
                continue;
            }
            updateSelectionState(entry.getKey(), entry.getValue());
        }
    }

    public final void updateSelectionState(View itemView, SelectedFile file) {
        FileSelectionController controller = FileSelectionController.find(context);
        boolean active = controller != null && controller.isActive(this);
        // A row can only be selected while this delegate is the active one.
        boolean selected = active && file != null && controller.isSelected(this, file);
        FileSelectionRow.bind(itemView, active, selected, file != null);
        IconTargetState target =
                (IconTargetState) itemView.getTag(R.id.file_selection_icon_target);
        // Fires the accessibility event only when the selected state actually changes, not on
        // every rebind.
        if (target != null && target.selected != selected) {
            target.selected = selected;
            target.view.sendAccessibilityEvent(
                    android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        }
    }
}
