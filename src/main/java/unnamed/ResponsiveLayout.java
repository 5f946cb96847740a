/*
 * Vertical container for the PDF editing screen that arranges an inner pair of views stacked or
 * side by side depending on its width. The constructor puts the first scroll view above an inner
 * layout holding the second scroll view and the side panel. onMeasure compares the width with 704
 * dp and, only when the mode changes, flips the inner layout's orientation and replaces both
 * children's layout params.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.telrario.officereader.ui.activities.edit.EditPdfActivity;

public final class ResponsiveLayout extends LinearLayout {
    public final EditPdfActivity activity;
    public final HorizontalScrollView scrollPane;
    public final LinearLayout sidePanel;
    public final LinearLayout splitLayout;

    public ResponsiveLayout(EditPdfActivity activity, HorizontalScrollView scrollView, HorizontalScrollView scrollView2, LinearLayout content) {
        super(activity);
        this.activity = activity;
        // The first scroll view is added in the constructor but not stored; only this second one
        // is resized by onMeasure.
        this.scrollPane = scrollView2;
        this.sidePanel = content;
        setOrientation(VERTICAL);
        String passwordExtra = EditPdfActivity.EXTRA_PASSWORD;
        LinearLayout linearLayout = activity.createRowLayout();
        linearLayout.setBaselineAligned(false);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        linearLayout.addView(scrollView2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.splitLayout = linearLayout;
        addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override // android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wide;
        int scrollWidth;
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        String passwordExtra = EditPdfActivity.EXTRA_PASSWORD;
        EditPdfActivity activity = this.activity;
        int dpToPx = activity.dpToPx(704.0f);
        // The width is capped at 704 dp; e.g. a 1000 px spec on a 2x screen, where the cap is 1408
        // px, stays 1000 px, falls below the cap and gives stacked mode.
        int min = Math.min(size, dpToPx);
        if (min >= activity.dpToPx(704.0f)) {
            wide = 1;
        } else {
            wide = 0;
        }
        LinearLayout linearLayout = this.splitLayout;
        // Orientation 0 is HORIZONTAL; comparing it with the wanted mode means layout params are
        // replaced only when the mode flips.
        if (wide != (linearLayout.getOrientation() == 0 ? 1 : 0)) {
            // wide ^ 1 maps wide 1 to HORIZONTAL (0) and stacked 0 to VERTICAL (1).
            linearLayout.setOrientation(wide ^ 1);
            HorizontalScrollView horizontalScrollView = this.scrollPane;
            if (wide != 0) {
                scrollWidth = 0;
            } else {
                scrollWidth = -1;
            }
            int weight = 0;
            if (wide != 0) {
                weight = 1;
            }
            float f = weight;
            // Side by side, the scroll pane gets width 0 with weight 1 and fills what the 224 dp
            // side panel leaves; stacked, it matches the parent with no weight.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(scrollWidth, ViewGroup.LayoutParams.WRAP_CONTENT, f);
            horizontalScrollView.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(wide != 0 ? activity.dpToPx(224.0f) : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.sidePanel.setLayoutParams(layoutParams2);
        }
        // EXACTLY forces the capped width on the children.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(min, View.MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
