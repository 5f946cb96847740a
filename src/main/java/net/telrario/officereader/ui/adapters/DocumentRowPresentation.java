/*
 * Adapts one document row's ConstraintLayout to the system font scale. At a scale of 1.3 or more,
 * the name and detail wrap to two lines and the reading progress moves below the metadata. Below
 * that, the progress sits at the end of the metadata line and is capped at 120 dp wide.
 */
package net.telrario.officereader.ui.adapters;

import android.view.View;
import android.widget.TextView;

import net.telrario.officereader.R;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class DocumentRowPresentation {

    // Constraint values: -1 means unset, 0 means the parent.
    public static void apply(View row) {
        // Example: a font scale of 1.15 keeps the compact single-line layout, while 1.3 switches
        // to the stacked one.
        boolean largeFont = row.getResources().getConfiguration().fontScale >= 1.3f;
        TextView nameView = row.findViewById(R.id.item_name);
        TextView detailView = row.findViewById(R.id.item_detail);
        TextView progressView = row.findViewById(R.id.item_reading_progress);
        nameView.setMaxLines(largeFont ? 2 : 1);
        detailView.setMaxLines(largeFont ? 2 : 1);
        progressView.setMaxLines(1);
        // The cap converts 120 dp to pixels, so at density 2.0 it is 240 px. Large fonts lift the
        // cap entirely.
        progressView.setMaxWidth(largeFont ? Integer.MAX_VALUE
                : Math.round(120f * row.getResources().getDisplayMetrics().density));

        // Rows without a separate metadata view constrain the detail view instead.
        View metadataText = row.findViewById(R.id.document_item_metadata_text);
        if (metadataText == null) {
            metadataText = detailView;
        }
        ConstraintLayout.LayoutParams metadataParams =
                (ConstraintLayout.LayoutParams) metadataText.getLayoutParams();
        // Small fonts end the metadata at the progress view's start with a 6 dp gap and align it
        // to the parent bottom. Large fonts stretch it to the parent end with no margin.
        metadataParams.endToStart = largeFont ? -1 : R.id.item_reading_progress;
        metadataParams.endToEnd = largeFont ? 0 : -1;
        metadataParams.bottomToBottom = largeFont ? -1 : 0;
        metadataParams.setMarginEnd(largeFont
                ? 0 : Math.round(6f * row.getResources().getDisplayMetrics().density));
        metadataText.setLayoutParams(metadataParams);

        ConstraintLayout.LayoutParams progressParams =
                (ConstraintLayout.LayoutParams) progressView.getLayoutParams();
        progressParams.startToStart = largeFont ? 0 : -1;
        progressParams.endToEnd = 0;
        progressParams.horizontalBias = 0f;
        progressParams.topToTop = largeFont ? -1 : 0;
        // Large fonts place the progress under the metadata, pushed to the start by the zero bias,
        // with a 4 dp top gap.
        progressParams.topToBottom = largeFont ? metadataText.getId() : -1;
        progressParams.topMargin = largeFont
                ? Math.round(4f * row.getResources().getDisplayMetrics().density) : 0;
        progressView.setLayoutParams(progressParams);
    }

}
