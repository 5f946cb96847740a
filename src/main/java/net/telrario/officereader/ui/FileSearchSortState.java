/*
 * Shows the current file sort on a search view's sort controls. A sort index from 0 to 5 picks a
 * label from SORT_LABEL_RES_IDS. The label's pair gives the name, date or size criterion, and the
 * arrow rotation shows the direction.
 */
package net.telrario.officereader.ui;

import android.content.Context;
import android.view.View;

import com.ferfalk.simplesearchview.SimpleSearchViewExt;

import net.telrario.officereader.R;

public final class FileSearchSortState {
    /**
     * The index is the stored sort value, so the order of this array must stay fixed: two entries
     * per criterion.
     */
    public static final int[] SORT_LABEL_RES_IDS = {
            R.string.lbl_sort_filename,
            R.string.lbl_sort_filename_reverse,
            R.string.lbl_sort_date,
            R.string.lbl_sort_date_reverse,
            R.string.lbl_sort_size,
            R.string.lbl_sort_size_reverse
    };

    public static void bind(SimpleSearchViewExt searchView, int sortFilesBy) {
        // Out-of-range values fall back to the date order.
        int sort = sortFilesBy < 0 || sortFilesBy >= SORT_LABEL_RES_IDS.length
                ? 2 : sortFilesBy;
        // Indexes 0–1 give name, 2–3 date and 4–5 size, so 3 gives date.
        int criterionRes = sort < 2
                ? R.string.sort_criterion_name
                : sort < 4 ? R.string.sort_criterion_date
                : R.string.sort_criterion_size;
        // Index 3 rotates the arrow by 180 degrees while 2 leaves it at 0; for name the first
        // entry of the pair is the flipped one.
        boolean arrowFlipped = sort == 0
                || sort == 3
                || sort == 5;
        Context context = searchView.getContext();
        String description = context.getString(R.string.lbl_sort_by) + ": "
                + context.getString(SORT_LABEL_RES_IDS[sort]);
        searchView.sortCriterion.setText(context.getString(criterionRes));
        searchView.sortDirection.setRotation(arrowFlipped ? 180F : 0F);
        // The icon image is cleared and the text label is shown instead, while the icon keeps the
        // full description as its accessibility text and tooltip.
        searchView.sortIcon.setImageDrawable(null);
        searchView.sortLabel.setVisibility(View.VISIBLE);
        searchView.sortIcon.setContentDescription(description);
        searchView.sortIcon.setTooltipText(description);
    }
}
