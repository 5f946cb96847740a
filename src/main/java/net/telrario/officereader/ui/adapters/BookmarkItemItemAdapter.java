/*
 * RecyclerView adapter that shows bookmark rows with a name, a page number and an options button,
 * wiring tap, long-press and button listeners once per holder. Rows bind by position against the
 * shared items list, and a null entry or out-of-range position renders as a cleared, disabled row.
 * The adapter keeps the attached RecyclerView and a generation counter. dispose, which also runs
 * on detach, bumps the generation, drops the RecyclerView and dismisses any options or rename
 * dialog. isItemBound can then tell whether an item and generation captured earlier still belong
 * to this live adapter. isDuplicate and isActivityAlive are standalone checks for callers.
 */
package net.telrario.officereader.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import java.util.List;
import java.util.Objects;

import net.telrario.officereader.R;
import net.telrario.officereader.model.BookmarkItemItem;
import net.telrario.officereader.ui.listeners.OnItemClickListener;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.utils.DialogUtils;

import unnamed.BookmarkItemClickListener;
import unnamed.Dialog2;
import unnamed.LongClickListenerFactory;
import unnamed.StringBuilderHelper;

public class BookmarkItemItemAdapter extends RecyclerView.Adapter<BookmarkItemItemAdapter.ItemViewHolder> {

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public static final int TYPE_ITEM = 0;
        public final AppCompatImageButton popupButton;
        public final BookmarkItemItemAdapter adapter = BookmarkItemItemAdapter.this;
        public final MaterialTextView nameView;
        public final MaterialTextView pageNumberView;
        public View view;

        public ItemViewHolder(View itemView) {
            super(itemView);
            view = itemView;

            nameView = (MaterialTextView) itemView.findViewById(R.id.fg_contents_item_name);
            pageNumberView = (MaterialTextView) itemView.findViewById(R.id.fg_contents_item_page_number);
            popupButton = (AppCompatImageButton) itemView.findViewById(R.id.fg_contents_item_popup_iv);

            // Listeners are attached once when the holder is created and kept across every later
            // bind of other positions.
            itemView.setOnClickListener(new BookmarkItemClickListener(this, (byte) 0));
            itemView.setOnLongClickListener(new LongClickListenerFactory((byte) 0, this));
            popupButton.setOnClickListener(new BookmarkItemClickListener(this, (byte) 1));
        }

        public void bind(int position) {
            final List<BookmarkItemItem> items = BookmarkItemItemAdapter.this.items;
            // A null list or stale position falls through to clear instead of throwing.
            final BookmarkItemItem data = items != null && position >= 0 && position < items.size() ? items.get(position) : null;
            if (data == null) {
                clear();
                return;
            }
            String name = data.name;
            // A null name shows as empty text, while the content description below still receives
            // the raw name.
            if (name == null) {
                name = "";
            }
            nameView.setText(name);
            nameView.setContentDescription(data.name);
            final int pageNumber = data.pageNumber;
            // Page numbers of 0 or less show blank; for example, 12 shows "12" and 0 shows "".
            final String pageNumberText = pageNumber > 0 ? String.valueOf(pageNumber) : "";
            pageNumberView.setText(pageNumberText);
            itemView.setEnabled(true);
            popupButton.setVisibility(View.VISIBLE);
            popupButton.setEnabled(true);
            // This clears pressed, selected or activated state that a recycled view may still
            // carry.
            resetViewState(popupButton);
            final Context context = BookmarkItemItemAdapter.this.context;
            final String actionDescription = context.getString(R.string.bookmark_options);
            final String bookmarkName = data.name;
            // A name such as "Intro" gives the options label, then ": ", then "Intro". A null or
            // empty name gives the label alone.
            popupButton.setContentDescription(bookmarkName != null && !bookmarkName.isEmpty() ? StringBuilderHelper.newBuilder(actionDescription, ": ").append(data.name).toString() : actionDescription);
        }

        public void clear() {
            nameView.setText("");
            nameView.setContentDescription(null);
            pageNumberView.setText("");
            itemView.setEnabled(false);
            popupButton.setEnabled(false);
            // Unlike GONE, INVISIBLE keeps the button's space in the row.
            popupButton.setVisibility(View.INVISIBLE);
            resetViewState(popupButton);
            popupButton.setContentDescription(BookmarkItemItemAdapter.this.context.getString(R.string.bookmark_options));
        }

        public final BookmarkItemItem getItem() {
            // Returns null after dispose (no RecyclerView) or when the holder has no adapter
            // position, which is -1.
            final int position = BookmarkItemItemAdapter.this.recyclerView == null ? -1 : getBindingAdapterPosition();
            final List<BookmarkItemItem> items = position == -1 ? null : BookmarkItemItemAdapter.this.items;
            return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
        }
    }

    public final Context context;

    public final List<BookmarkItemItem> items;

    public final OnUpdateCallback updateCallback;

    public final LayoutInflater inflater;

    public final OnItemClickListener itemClickListener;

    public Dialog2 optionsDialog;

    public Dialog2 renameDialog;

    public RecyclerView recyclerView;

    /**
     * dispose increments this, so a generation captured earlier stops matching.
     */
    public int generation;

    public BookmarkItemItemAdapter(final Context context, final List<BookmarkItemItem> items, final OnItemClickListener itemClickListener, final OnUpdateCallback updateCallback) {
        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.updateCallback = updateCallback;
        this.inflater = LayoutInflater.from(context);
    }

    public static void resetViewState(final View view) {
        view.setPressed(false);
        view.setSelected(false);
        view.setActivated(false);
        view.jumpDrawablesToCurrentState();
    }

    /**
     * A duplicate is another non-null entry, excluding the item itself by identity, with the same
     * page, the same file path and the proposed name. Both items and item must be non-null here.
     */
    public final boolean isDuplicate(final BookmarkItemItem item, final String name) {
        final List<BookmarkItemItem> items = this.items;
        for (final BookmarkItemItem other : items) {
            if (other != item
                    && other != null
                    && other.pageNumber == item.pageNumber
                    && Objects.equals(other.filePath, item.filePath)
                    && Objects.equals(other.name, name)) {
                return true;
            }
        }
        return false;
    }

    public final boolean isItemBound(final BookmarkItemItem item, final int generation) {
        // For example, a generation captured before a dialog opened fails this check once dispose
        // has run, even if the item is still in the list.
        return generation == this.generation && recyclerView != null && recyclerView.getAdapter() == this && items != null && items.contains(item);
    }

    public final boolean isActivityAlive() {
        // Walks the ContextWrapper chain until it finds an Activity. A context that is not a
        // wrapper, or a chain with no Activity, yields false.
        for (Context current = context; current instanceof ContextWrapper; current = ((ContextWrapper) current).getBaseContext()) {
            if (current instanceof Activity) {
                final Activity activity = (Activity) current;
                return !activity.isFinishing() && !activity.isDestroyed();
            }
            // A wrapper whose base is itself would loop forever, so the walk stops here.
            if (((ContextWrapper) current).getBaseContext() == current) {
                break;
            }
        }
        return false;
    }

    public void dispose() {
        // The generation is bumped first so checks made during the dismissals below already fail.
        generation++;
        recyclerView = null;
        final Dialog2 optionsDialog = this.optionsDialog;
        // The field is cleared before dismissing, so anything reading it during dismissal no
        // longer finds the old dialog.
        this.optionsDialog = null;
        DialogUtils.dismiss(optionsDialog);
        final Dialog2 renameDialog = this.renameDialog;
        this.renameDialog = null;
        DialogUtils.dismiss(renameDialog);
    }

    @Override
    public int getItemCount() {
        final List<BookmarkItemItem> items = this.items;
        // A null list is treated as an empty adapter.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public List<BookmarkItemItem> getItems() {
        return items;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        holder.bind(position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = inflater.inflate(R.layout.contents_bookmark_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onDetachedFromRecyclerView(final RecyclerView recyclerView) {
        // Detaching from a RecyclerView disposes the adapter, including dismissing open dialogs.
        dispose();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewRecycled(final ItemViewHolder holder) {
        // A recycled row is blanked and disabled until it is bound again.
        holder.clear();
        super.onViewRecycled(holder);
    }
}
