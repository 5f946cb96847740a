/*
 * Lays a top row above a container that holds two panes, and switches that container between
 * stacked and side-by-side by width. onMeasure caps the width at 704dp. It places the panes side
 * by side only when the parent offers at least that much. In that case the first pane takes the
 * remaining width and the second has a fixed 224dp. For example, at density 2 a 1600px parent is
 * measured at 1408px, giving the second pane 448px and the first 960px. A 1000px parent stays
 * stacked at 1000px.
 */
package unnamed;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.telrario.officereader.ui.activities.edit.EditPdfActivity;

public final class EditPdfLayout extends LinearLayout
{
    public final EditPdfActivity activity;
    public final HorizontalScrollView firstPane;
    public final LinearLayout secondPane;
    public final LinearLayout stackedPanes;
    
    public EditPdfLayout(final EditPdfActivity activity, final HorizontalScrollView topRow, final HorizontalScrollView firstPane, final LinearLayout secondPane) {
        super(activity);
        this.activity = activity;
        this.firstPane = firstPane;
        this.secondPane = secondPane;
        this.setOrientation(LinearLayout.VERTICAL);
        (this.stackedPanes = activity.createRowLayout()).setBaselineAligned(false);
        this.stackedPanes.setOrientation(LinearLayout.VERTICAL);
        this.stackedPanes.addView(firstPane, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.stackedPanes.addView(secondPane, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.addView(topRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.addView(this.stackedPanes, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
    
    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int size = View.MeasureSpec.getSize(widthMeasureSpec);
        final EditPdfActivity activity = this.activity;
        final int min = Math.min(size, activity.dpToPx(704.0f));
        // Because min is capped at 704dp, this holds exactly when the offered width is at least
        // 704dp.
        final boolean sideBySide = min >= activity.dpToPx(704.0f);
        final LinearLayout stackedPanes = this.stackedPanes;
        // Wide enough: panes side by side (horizontal), otherwise stacked (vertical).
        if (sideBySide != (stackedPanes.getOrientation() == LinearLayout.HORIZONTAL)) {
            stackedPanes.setOrientation(sideBySide ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            float weight;
            int width;
            if (sideBySide) {
                weight = 1.0f;
                // Zero width with weight 1 makes the first pane fill whatever the fixed-width
                // second pane leaves.
                width = 0;
            }
            else {
                weight = 0.0f;
                width = LinearLayout.LayoutParams.MATCH_PARENT;
            }
            this.firstPane.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
            this.secondPane.setLayoutParams(new LinearLayout.LayoutParams(sideBySide ? activity.dpToPx(224.0f) : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // MeasureSpec.EXACTLY makes the layout always take the capped width, whatever mode the
        // parent gave.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(min, View.MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
