/*
 * Shows a flat list of PDF outline entries, each with a title and a 1-based page number, indented
 * by nesting level. The list is held by reference and may be null, in which case the adapter shows
 * zero rows. Each holder's bind reads the entry at its position through getItems, and clear resets
 * the row when it is recycled. Click and long-click handling is given to listener objects that
 * receive both the holder and this adapter.
 */
package net.telrario.officereader.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.shockwave.pdfium.PdfDocument;

import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.model.ContentItem;
import net.telrario.officereader.ui.listeners.OnItemClickListener;
import net.telrario.officereader.ui.listeners.OnPdfBookmarkClickListener;

import unnamed.ItemLongClickListener;
import unnamed.CollectionUtils;
import unnamed.PixelUtils;
import unnamed.DispatchingClickListener2;
import unnamed.RangeUtils;

/**
 * Adapter for displaying a list of contents or navigation items in a RecyclerView.
 *
 * <p>Each item shows a title and an associated page number if available. It binds data from
 * a list of {@link ContentItem} and supports click events via {@link OnItemClickListener}.
 */
public final class ContentItemAdapter extends RecyclerView.Adapter<ContentItemAdapter.ItemViewHolder> {

    /**
     * Kept by reference, not copied, so the caller's later edits to the list are what bind reads.
     */
    @Nullable
    public final List items;

    public final Context context;

    @NonNull
    public final LayoutInflater inflater;

    @Nullable
    public final OnItemClickListener itemClickListener;

    @Nullable
    public final OnPdfBookmarkClickListener bookmarkClickListener;

    public ContentItemAdapter(@NonNull Context context, @Nullable List<ContentItem> items,
                              @Nullable OnItemClickListener listener) {
        this(context, items, listener, null);
    }

    public ContentItemAdapter(@NonNull Context context, @Nullable List<ContentItem> items,
                              @Nullable OnItemClickListener listener,
                              @Nullable OnPdfBookmarkClickListener bookmarkListener) {
        super();
        this.context = context;
        this.items = items;
        itemClickListener = listener;
        bookmarkClickListener = bookmarkListener;
        // The inflater is created once from the adapter's context and reused for every row.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so bind is never asked for a position in it.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(inflater.inflate(R.layout.contents_item, parent, false));
    }

    @Override
    public void onViewRecycled(@NonNull ItemViewHolder holder) {
        holder.clear();
        super.onViewRecycled(holder);
    }

    @Nullable
    public final List<ContentItem> getItems() {
        return items;
    }

    /**
     * ViewHolder for a single content item.
     *
     * <p>Binds the title and optional page number to the UI.
     * Supports click events for item selection.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder {

        @NonNull
        public final MaterialTextView titleView;

        @NonNull
        public final MaterialTextView pageNumberView;

        public final float density;

        public ItemViewHolder(@NonNull final View itemView) {
            super(itemView);

            titleView = (MaterialTextView) itemView.findViewById(R.id.fg_contents_item_name);
            pageNumberView = (MaterialTextView) itemView.findViewById(R.id.fg_contents_item_page_number);
            density = itemView.getResources().getDisplayMetrics().density;

            itemView.setOnClickListener(new DispatchingClickListener2(this, ContentItemAdapter.this, (byte) 3));
            itemView.setOnLongClickListener(new ItemLongClickListener(this, ContentItemAdapter.this));
        }

        public final void bind(final int position) {
            final List<ContentItem> items = getItems();
            // item is null when the list is null, or when getOrNull returns null for the position.
            final ContentItem item = items == null ? null : CollectionUtils.getOrNull(position, items);
            final PdfDocument.Bookmark outline = item == null ? null : item.item;
            final String title = outline == null || outline.getTitle() == null ? "" : outline.getTitle();

            titleView.setText(title);
            titleView.setContentDescription(title);

            // A negative page index shows no number, and index 4 shows "5".
            final CharSequence pageNumber = outline == null ? null : outline.getPageIdx() >= 0
                    ? String.valueOf(outline.getPageIdx() + 1) : null;
            pageNumberView.setText(pageNumber != null ? pageNumber : "");
            // Rows without a bookmark are disabled, so they do not respond to clicks.
            itemView.setEnabled(outline != null);
            // Start padding is 16dp plus 12dp per level, with the level clamped to 0..4. Level 7
            // therefore gets 64dp, which is 192px at density 3. The other paddings are kept.
            itemView.setPaddingRelative(PixelUtils.roundToPx((16 + 12 * RangeUtils.clamp(item == null ? 0 : item.level, 0, 4)) * density),
                    itemView.getPaddingTop(), itemView.getPaddingEnd(), itemView.getPaddingBottom());
        }

        public final void clear() {
            titleView.setText("");
            titleView.setContentDescription(null);
            pageNumberView.setText("");
            itemView.setEnabled(false);
            // Restores the level-0 start inset of 16dp while keeping the top, end and bottom
            // padding.
            itemView.setPaddingRelative(PixelUtils.roundToPx(16 * density), itemView.getPaddingTop(), itemView.getPaddingEnd(),
                    itemView.getPaddingBottom());
        }
    }
}
