/*
 * A LinearLayout with two layouts for its children, chosen anew on every measure pass. Its
 * children sit side by side as equal-width columns separated by a gap. When the available width
 * cannot fit two minimum-width columns plus that gap, they stack vertically instead. Before the
 * normal LinearLayout measure runs, each child's layout params are rewritten to match the chosen
 * layout.
 */
package net.telrario.officereader.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public final class FilePropertiesDatesLayout extends LinearLayout {

    public FilePropertiesDatesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Baseline alignment is off so that side-by-side columns are not shifted vertically to
        // line up their text baselines.
        setBaselineAligned(false);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int columnGap =
                Math.round(getResources().getDisplayMetrics().density * 16f);
        // scaledDensity makes the minimum column width grow with the user's font scale. At density
        // 2 and font scale 1, the gap is 32px, the minimum width is 288px and the threshold is 288
        // * 2 + 32 = 608px.
        final int columnMinWidth =
                Math.round(getResources().getDisplayMetrics().scaledDensity * 144f);

        // Stack the columns when two of them and the gap don't fit side by side.
        final int availableWidth =
                MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // An UNSPECIFIED width carries no usable size, so in that case the columns stay side by
        // side.
        final boolean stacked =
                MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                        && availableWidth < columnMinWidth * 2 + columnGap;
        final int nextOrientation = stacked ? VERTICAL : HORIZONTAL;
        if (getOrientation() != nextOrientation) {
            setOrientation(nextOrientation);
        }

        boolean firstVisibleChild = true;
        for (int index = 0; index < getChildCount(); index++) {
            final View child = getChildAt(index);
            final LayoutParams params = (LayoutParams) child.getLayoutParams();
            // In columns, width 0 with weight 1 splits the width equally. When stacked, each child
            // takes the full width with no weight.
            final float nextWeight = stacked ? 0f : 1f;
            final int nextWidth = stacked ? LayoutParams.MATCH_PARENT : 0;
            final int nextMarginStart = stacked || firstVisibleChild ? 0 : columnGap;
            final int nextMarginTop = !stacked || firstVisibleChild ? 0 : columnGap;

            // Params are written back only when something differs, which avoids requesting a new
            // layout on every measure pass.
            if (params.width != nextWidth
                    || params.weight != nextWeight
                    || params.getMarginStart() != nextMarginStart
                    || params.topMargin != nextMarginTop) {
                params.width = nextWidth;
                params.weight = nextWeight;
                params.setMarginStart(nextMarginStart);
                params.topMargin = nextMarginTop;
                child.setLayoutParams(params);
            }

            // The flag stays true while the leading children are GONE. The first visible child
            // therefore gets no gap, whether that gap is a start margin or a top margin.
            firstVisibleChild = firstVisibleChild && child.getVisibility() == GONE;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
