/*
 * Drives a file row's look during multi-selection using state cached on the view's tag, so
 * repeated binds only flip existing views. bind switches the background, check mark, trailing icon
 * and accessibility state description from the active, selected and available flags. bindMetadata
 * caches two detail texts and two content descriptions. Both end in bindDetail, which shows the
 * pair matching the active flag. The two may be called in either order, because detail text is
 * left untouched until bindMetadata has run once for the view.
 */
package net.telrario.officereader.ui.selection;

import android.text.SpannedString;
import android.view.View;
import android.widget.TextView;

import net.telrario.officereader.R;

import unnamed.AccessibilityUtils;
import unnamed.RowAccessibilityDelegate;
import unnamed.RowState;

/**
 * Updates one row by flipping visibility and selection state on existing views.
 */
public final class FileSelectionRow {

    /**
     * Applies the selection background, check mark and state description.
     *
     * @param active whether selection is active
     * @param selected whether the row is selected
     * @param available false for a row that cannot be selected
     */
    public static void bind(View itemView, boolean active, boolean selected, boolean available) {
        // The row state is created once per view and kept on its tag, along with an accessibility
        // delegate given the same state, so later binds of a recycled view reuse both.
        RowState state = (RowState) itemView.getTag(R.id.file_selection_row_state);
        if (state == null) {
            state = new RowState(itemView);
            itemView.setTag(R.id.file_selection_row_state, state);
            AccessibilityUtils.setAccessibilityDelegate(itemView, new RowAccessibilityDelegate((byte) 4, state));
        }
        // Read before state.active is overwritten, so the icon is restored only on the bind that
        // leaves selection mode.
        boolean previousActive = state.active;

        View iconView = itemView.findViewById(R.id.item_popup_imageview);
        // The icon's own visibility and accessibility importance are saved only on the
        // inactive-to-active transition. Saving on every active bind would capture the INVISIBLE
        // value set below and make it permanent.
        if (active && !state.active && iconView != null) {
            state.savedVisibility = iconView.getVisibility();
            state.savedImportance = iconView.getImportantForAccessibility();
        }

        // Backgrounds change only on a transition. Padding is read first and reapplied because
        // setting a background drawable can replace the view's padding with the drawable's.
        if (active != state.active) {
            int start = itemView.getPaddingStart();
            int top = itemView.getPaddingTop();
            int end = itemView.getPaddingEnd();
            int bottom = itemView.getPaddingBottom();
            if (active) {
                itemView.setBackgroundResource(R.drawable.file_selection_row_background);
            } else {
                itemView.setBackground(state.defaultBackground);
            }
            itemView.setPaddingRelative(start, top, end, bottom);
        }
        state.active = active;
        state.available = available;
        // A row counts as selected only while selection is active and the row is available. For
        // example, active=true, available=false, selected=true stores false.
        state.selected = active && available && selected;

        itemView.setSelected(state.selected);

        View check = itemView.findViewById(R.id.file_selection_check);
        if (check != null) {
            check.setSelected(state.selected);
            // The check mark shows only for rows that can be picked, so unavailable rows hide it
            // even in selection mode.
            check.setVisibility(active && available ? View.VISIBLE : View.GONE);
        }

        if (iconView != null) {
            if (active) {
                // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not
                // shift while selecting.
                iconView.setVisibility(View.INVISIBLE);
                iconView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else if (previousActive) {
                iconView.setVisibility(state.savedVisibility);
                iconView.setImportantForAccessibility(state.savedImportance);
            }
        }

        bindDetail(itemView, state);
        // While active, the description reports unavailable, selected or not selected, and
        // unavailable takes precedence. Passing null when inactive removes it.
        AccessibilityUtils.setStateDescription(itemView, active
                ? itemView.getContext().getString(!available
                ? R.string.file_selection_folder_unavailable
                : state.selected
                ? R.string.file_selection_selected
                : R.string.file_selection_not_selected)
                : null);
    }

    /**
     * Caches row content independently of selection state.
     *
     * @param detailText detail shown while selection is inactive
     * @param selectedDetailText detail shown while selection is active
     * @param description content description while selection is inactive
     * @param selectedDescription content description while selection is active
     */
    public static void bindMetadata(View itemView,
                                    CharSequence detailText,
                                    CharSequence selectedDetailText,
                                    CharSequence description,
                                    CharSequence selectedDescription) {
        RowState state = (RowState) itemView.getTag(R.id.file_selection_row_state);
        if (state == null) {
            state = new RowState(itemView);
            itemView.setTag(R.id.file_selection_row_state, state);
            AccessibilityUtils.setAccessibilityDelegate(itemView, new RowAccessibilityDelegate((byte) 4, state));
        }

        // Null inputs become empty strings so bindDetail never sets null text, and
        // SpannedString.valueOf stores the content as immutable spanned text.
        state.detailText = detailText == null ? "" : SpannedString.valueOf(detailText);
        state.selectedDetailText = selectedDetailText == null
                ? "" : SpannedString.valueOf(selectedDetailText);
        state.description = description == null ? "" : SpannedString.valueOf(description);
        state.selectedDescription = selectedDescription == null
                ? "" : SpannedString.valueOf(selectedDescription);
        // Marks the cache as filled; until now bindDetail has left the text views alone.
        state.hasMetadata = true;
        bindDetail(itemView, state);
    }

    public static void bindDetail(View itemView, RowState state) {
        // Before bindMetadata has run for this view there is nothing to show, so the current text
        // and description are kept as they are.
        if (!state.hasMetadata) {
            return;
        }
        TextView detail = itemView.findViewById(R.id.item_detail);
        if (detail != null) {
            detail.setText(state.active ? state.selectedDetailText : state.detailText);
        }
        itemView.setContentDescription(
                state.active ? state.selectedDescription : state.description);
    }

}
