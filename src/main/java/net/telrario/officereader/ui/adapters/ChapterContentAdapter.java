/*
 * Shows a PDF outline as a collapsible chapter list in a RecyclerView. The constructor copies the
 * items into an unmodifiable list and extracts each item's level and page index into parallel
 * arrays for PdfOutlineChapters. During binding, that object maps visible positions to source
 * indices and answers the header, depth, children, expansion and highlight queries. Every bind
 * first calls Holder.clear, so each row starts from one reset state before the bookmark's data is
 * applied. The RecyclerView reference is kept from attach until detach or dispose, and lets a
 * Holder check that it still belongs to this adapter before reporting a selected source index.
 */
package net.telrario.officereader.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.shockwave.pdfium.PdfDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.telrario.officereader.R;
import net.telrario.officereader.model.ContentItem;
import net.telrario.officereader.ui.listeners.OnPdfBookmarkClickListener;

import unnamed.LongClickListenerFactory;
import unnamed.ColorUtils;
import unnamed.AppUtils;
import unnamed.HolderClickListener;
import unnamed.AccessibilityUtils;

public final class ChapterContentAdapter extends RecyclerView.Adapter<ChapterContentAdapter.Holder> {

    public final Context context;

    /**
     * Raw list whose entries are read back as ContentItem; entries may be null, and each source
     * index used elsewhere is an index into this list.
     */
    @NonNull
    public final List items;

    /**
     * Built once in the constructor from this list, so it stays aligned with items, which cannot
     * change afterwards.
     */
    public final PdfOutlineChapters chapters;

    @Nullable
    public final OnPdfBookmarkClickListener bookmarkClickListener;

    @Nullable
    public final BooleanSupplier enabledSupplier;

    /**
     * Non-null only between onAttachedToRecyclerView and detach or dispose; getSelectedSourceIndex
     * returns -1 while it is null.
     */
    @Nullable
    public RecyclerView recyclerView;

    public final int backgroundColor;

    public final int primaryTextColor;

    public final int secondaryTextColor;

    public final int accentColor;

    public final int rippleColor;

    // Normal and medium (emphasized) typefaces
    public final Typeface regularTypeface = Typeface.create("sans-serif", Typeface.NORMAL);

    public final Typeface mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    public ChapterContentAdapter(Context context, @Nullable List<ContentItem> items,
                                 int highlighted, @Nullable OnPdfBookmarkClickListener listener,
                                 @Nullable BooleanSupplier enabledSupplier
    ) {
        super();

        this.context = context;
        // Copying first means changes to the caller's list cannot put items out of step with the
        // level and id arrays built below; a null list becomes empty and yields no rows.
        this.items = Collections.unmodifiableList(items != null ? new ArrayList<>(items) : new ArrayList<>());
        this.bookmarkClickListener = listener;
        this.enabledSupplier = enabledSupplier;

        final int size = this.items.size();
        final var levels = new int[size];
        final var ids = new long[size];

        // Process chapter data and create PdfOutlineChapters
        for (int i = 0; i < this.items.size(); i++) {
            final ContentItem contentItem = (ContentItem) this.items.get(i);
            // A null entry gets level 0 and id -1; a non-null entry with a null bookmark also gets
            // id -1.
            levels[i] = contentItem == null ? 0 : contentItem.level;
            ids[i] = contentItem != null && contentItem.item != null ? contentItem.item.getPageIdx() : -1;
        }

        chapters = new PdfOutlineChapters(levels, ids, highlighted);

        // Store commonly used colors
        final Resources.Theme theme = context.getTheme();
        backgroundColor = context.getColor(R.color.fabBackground);
        primaryTextColor = context.getColor(R.color.textColorPrimary);
        secondaryTextColor = context.getColor(R.color.textColorSecondary);
        accentColor = context.getColor(R.color.color_pdf);

        // Ripple Color
        final TypedValue value = new TypedValue();
        theme.resolveAttribute(android.R.attr.colorControlHighlight, value, true);
        // The attribute may resolve to a color resource (non-zero resourceId) or to an inline
        // color value held in data.
        rippleColor = value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;

        // Stable ids come from getItemId (source index plus one), so a row keeps its identity when
        // expanding or collapsing shifts its position.
        setHasStableIds(true);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Releases the reference to the attached RecyclerView.
     */
    public void dispose() {
        recyclerView = null;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contents_chapter_item, parent, false));
    }

    @Nullable
    public final PdfDocument.Bookmark getBookmark(final int sourceIndex) {
        // Out-of-range indices such as -1 give null instead of throwing, and so do null entries.
        final ContentItem item = sourceIndex >= 0 && sourceIndex < items.size() ? (ContentItem) items.get(sourceIndex) : null;
        return item == null ? null : item.item;
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {
        // The position counts visible rows only, so it is first translated to an index into items.
        final int sourceIndex = chapters.sourceIndexAt(position);
        final var outline = getBookmark(sourceIndex);
        final PdfOutlineChapters c = chapters;

        // Reset recycled state before binding; the highlighted row may change for the same position.
        holder.clear();
        // With no bookmark the row keeps the disabled, empty state set by clear.
        if (outline != null) {
            final var contentItem = outline;
            holder.boundSourceIndex = sourceIndex;
            final boolean isHeader = c.isHeader(sourceIndex);
            final boolean isHighlighted = sourceIndex == c.getHighlightedSourceIndex();
            final String title = contentItem.getTitle() != null ? contentItem.getTitle() : "";
            // Shown 1-based: page index 0 displays "1", and a negative index gives empty text.
            // Excluding Long.MAX_VALUE keeps the +1 from overflowing.
            final String pageNumber = contentItem.getPageIdx() >= 0 && contentItem.getPageIdx() < Long.MAX_VALUE
                    ? String.valueOf(contentItem.getPageIdx() + 1)
                    : "";
            // The indent is 16dp plus 12dp per relative depth level; depth 2 gives 40dp, which is
            // 80px at density 2.0.
            final int leftInset = holder.toPx(16 + c.relativeDepth(sourceIndex) * 12);
            final View target = holder.target;

            holder.nameView.setText(title);
            holder.nameView.setContentDescription(title);
            holder.nameView.setTypeface(isHeader || isHighlighted ? mediumTypeface : regularTypeface);
            holder.nameView.setTextColor(primaryTextColor);
            holder.pageNumberView.setText(pageNumber);
            holder.pageNumberView.setTextColor(secondaryTextColor);
            holder.currentMarker.setVisibility(isHighlighted ? View.VISIBLE : View.GONE);
            // Reads as "title, page" when a page is known and as the title alone otherwise; the
            // child text views are hidden from accessibility in Holder.
            target.setContentDescription(pageNumber.isEmpty() ? title : AppUtils.join(title, ", ", pageNumber));
            target.setEnabled(true);
            holder.card.setEnabled(true);
            target.setSelected(isHighlighted);
            AccessibilityUtils.setHeading(target, isHeader);
            AccessibilityUtils.setStateDescription(target,
                    isHighlighted ? context.getString(R.string.contents_current_location) : null);

            target.setPaddingRelative(leftInset, holder.toPx(8), holder.toPx(12), holder.toPx(8));

            holder.guide.setVisibility(isHeader ? View.GONE : View.VISIBLE);
            // Every header except the first gets a 10dp top gap that separates it from the
            // previous group.
            holder.itemView.setPaddingRelative(0, isHeader && sourceIndex > 0 ? holder.toPx(10) : 0, 0, 0);

            final var radius = 12;
            // GradientDrawable takes four x/y radius pairs (top-left, top-right, bottom-right,
            // bottom-left). Headers round the first four values (top corners), and the last
            // visible row of a group rounds the last four (bottom corners).
            Arrays.fill(holder.cornerRadii, 0, 4, isHeader ? holder.toPx(radius) : 0);
            Arrays.fill(holder.cornerRadii, 4, 8, c.isLastVisibleRow(sourceIndex) ? holder.toPx(radius) : 0);
            holder.cardBackground.setCornerRadii(holder.cornerRadii);
            // A highlighted row is tinted by blending the background with the accent color at a
            // 0.08 ratio.
            holder.cardBackground.setColor(isHighlighted ? ColorUtils.blendColors(0.08f, backgroundColor, accentColor) : backgroundColor);

            // Rows without children keep the INVISIBLE toggle set by clear, which still reserves
            // its space so titles stay aligned.
            if (c.hasChildren(sourceIndex)) {
                final boolean expanded = c.isExpanded(sourceIndex);
                holder.toggleButton.setVisibility(View.VISIBLE);
                holder.toggleButton.setEnabled(true);
                // A 180-degree rotation flips the arrow to show the expanded state.
                holder.toggleButton.setRotation(expanded ? 180 : 0);
                holder.toggleButton.setContentDescription(context.getString(
                        expanded ? R.string.contents_collapse_chapter : R.string.contents_expand_chapter, title));
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // The RecyclerView reference is dropped before the superclass handles the detach.
        dispose();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewRecycled(@NonNull Holder holder) {
        // Clearing on recycle resets boundSourceIndex to -1, so a pooled holder never reports a
        // stale selection.
        holder.clear();
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // Counts only the rows PdfOutlineChapters reports as visible, not items.size().
        return chapters.getVisibleCount();
    }

    @Override
    public long getItemId(int position) {
        // Adding one maps source index 0 to id 1 and an unmapped -1 to 0, which keeps ids away
        // from RecyclerView.NO_ID (-1).
        return chapters.sourceIndexAt(position) + 1L;
    }

    @NonNull
    public List<ContentItem> getItems() {
        return items;
    }

    /**
     * An inner class, so it reads the adapter's colors, typefaces, context, chapters and
     * recyclerView directly.
     */
    public final class Holder extends RecyclerView.ViewHolder {

        public final float density;

        @NonNull
        public final View card, target, guide, currentMarker;

        @NonNull
        public final MaterialTextView nameView, pageNumberView;

        @NonNull
        public final AppCompatImageButton toggleButton;

        @NonNull
        public final GradientDrawable cardBackground;

        @NonNull
        public final float[] cornerRadii;

        /**
         * Source index this holder shows, or -1 when it is cleared or was bound without a
         * bookmark.
         */
        public int boundSourceIndex;

        public Holder(@NonNull final View itemView) {
            super(itemView);

            density = itemView.getResources().getDisplayMetrics().density;
            cardBackground = new GradientDrawable();
            cornerRadii = new float[8];
            boundSourceIndex = -1;
            card = itemView.findViewById(R.id.contents_chapter_card);
            target = itemView.findViewById(R.id.contents_chapter_target);
            guide = itemView.findViewById(R.id.contents_chapter_guide);
            currentMarker = itemView.findViewById(R.id.contents_chapter_current_marker);
            nameView = itemView.findViewById(R.id.fg_contents_item_name);
            pageNumberView = itemView.findViewById(R.id.fg_contents_item_page_number);
            toggleButton = itemView.findViewById(R.id.contents_chapter_toggle);

            card.setBackground(cardBackground);

            // Rounded background for the current-location marker
            final GradientDrawable markerBackground = new GradientDrawable();
            // The marker gets a 1.5dp corner radius, scaled by the screen density.
            markerBackground.setColor(context.getColor(R.color.colorMenuItemIcon));
            markerBackground.setCornerRadius(1.5f * density);
            currentMarker.setBackground(markerBackground);

            // Ripple on the row target, masked by an opaque shape
            final GradientDrawable rippleMask = new GradientDrawable();
            rippleMask.setColor(Color.WHITE);
            // The ripple has no content layer; the opaque white mask only limits the ripple to the
            // target's bounds.
            target.setBackground(new RippleDrawable(ColorStateList.valueOf(rippleColor), null, rippleMask));

            // The row's content description already carries the title and page number
            nameView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            pageNumberView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

            // Row click, row long click and toggle click
            target.setOnClickListener(new HolderClickListener(this, (byte) 0));
            target.setOnLongClickListener(new LongClickListenerFactory((byte) 1, this));
            toggleButton.setOnClickListener(new HolderClickListener(this, (byte) 1));

            // Clearing here gives a new holder the same disabled starting state as a recycled one.
            clear();
        }

        public final int getSelectedSourceIndex() {
            // Returns -1 when the list is detached, shows another adapter, or has no supplier, or
            // when the supplier reports false.
            if (recyclerView == null || recyclerView.getAdapter() != ChapterContentAdapter.this || enabledSupplier == null
                    || !enabledSupplier.getAsBoolean()) {
                return -1;
            }
            final int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return -1;
            }
            final int current = chapters.sourceIndexAt(position);
            // If the position now maps to a different source index than the one bound (for
            // example, after a pending expand or collapse), the row is stale and -1 is returned.
            return current == boundSourceIndex ? current : -1;
        }

        public final int toPx(final int densityPixels) {
            // Rounds to the nearest pixel; for example, 12dp at density 2.75 is 33px.
            return Math.round(densityPixels * density);
        }

        public final void clear() {
            boundSourceIndex = -1;
            nameView.setText("");
            nameView.setContentDescription(null);
            nameView.setTypeface(regularTypeface);
            nameView.setTextColor(primaryTextColor);
            pageNumberView.setText("");
            pageNumberView.setTextColor(secondaryTextColor);
            target.setContentDescription(null);
            target.setSelected(false);
            target.setPressed(false);
            target.setEnabled(false);
            // Resets the padding to the depth-0 inset that onBindViewHolder also uses for
            // top-level rows.
            target.setPaddingRelative(toPx(16), toPx(8), toPx(12), toPx(8));
            AccessibilityUtils.setStateDescription(target, null);
            AccessibilityUtils.setHeading(target, false);
            card.setEnabled(false);
            guide.setVisibility(View.GONE);
            currentMarker.setVisibility(View.GONE);
            toggleButton.setVisibility(View.INVISIBLE);
            toggleButton.setEnabled(false);
            toggleButton.setPressed(false);
            toggleButton.setRotation(0);
            toggleButton.setContentDescription(null);
            itemView.setPaddingRelative(0, 0, 0, 0);
            Arrays.fill(cornerRadii, 0);
            cardBackground.setCornerRadii(cornerRadii);
            cardBackground.setColor(backgroundColor);
            // Jumping the drawables ends any running ripple or pressed animation, so it does not
            // carry over into the reused row.
            target.jumpDrawablesToCurrentState();
            toggleButton.jumpDrawablesToCurrentState();
        }
    }
}
