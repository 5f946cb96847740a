/*
 * Lays out a folder section header made of a title, a count and a create button. It first measures
 * as a normal LinearLayout. When the layout is horizontal, all three children are visible and the
 * width is bounded, it measures them at their natural widths. If they do not fit, it switches to a
 * stacked form: title and count share the first row, and the button sits below at the end edge
 * after a 4dp gap. onMeasure sets stacked, headerHeight and spacing, and onLayout reads them, so
 * layout depends on the latest measure pass.
 */
package net.telrario.officereader.files;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.telrario.officereader.R;

public class FolderSectionHeaderLayout extends LinearLayout {

    public View titleView;
    public View countView;
    public View createButton;
    /**
     * Reset at every measure; true only when the inline row did not fit.
     */
    public boolean stacked;
    /**
     * Height of the title and count row: the taller of the two, margins included.
     */
    public int headerHeight;
    public int spacing;

    public FolderSectionHeaderLayout(Context context) {
        super(context);
    }

    public FolderSectionHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderSectionHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reset before any early return, so those paths keep the plain LinearLayout layout.
        stacked = false;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The children are looked up on every measure, so views added or replaced later are found.
        titleView = findViewById(R.id.folder_section_title);
        countView = findViewById(R.id.folder_section_count);
        createButton = findViewById(R.id.folder_create_button);

        if (getOrientation() != HORIZONTAL
                || titleView == null
                || titleView.getVisibility() == GONE
                || countView == null
                || countView.getVisibility() == GONE
                || createButton == null
                || createButton.getVisibility() == GONE) {
            return;
        }

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            // An unspecified width means everything fits, so the normal layout is kept.
            return;
        }
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // For example, width 400 with padding 16 on each side leaves 368.
        final int availableWidth = Math.max(0, widthSize - getPaddingStart() - getPaddingEnd());

        // These measure each child at its natural width, so their sum shows whether the single row
        // fits.
        measureChild(titleView, heightMeasureSpec);
        measureChild(countView, heightMeasureSpec);
        measureChild(createButton, heightMeasureSpec);

        final int inlineWidth = measuredWidthWithMargins(titleView)
                + measuredWidthWithMargins(countView)
                + measuredWidthWithMargins(createButton);
        // For example, 200 + 60 + 120 = 380 is more than 368, so the header stacks. When the row
        // fits, the layout is measured again as a LinearLayout, because the children were just
        // measured with different specs.
        if (inlineWidth <= availableWidth) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        stacked = true;
        // The count is measured first so its width is reserved and the title gets the rest, for
        // example 368 - 60 = 308. The width acts as an upper bound for wrap-content children.
        measureChildWithWidth(countView, availableWidth, heightMeasureSpec);
        int titleWidth = Math.max(0, availableWidth - measuredWidthWithMargins(countView));
        measureChildWithWidth(titleView, titleWidth, heightMeasureSpec);
        measureChildWithWidth(createButton, availableWidth, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != titleView && child != countView && child != createButton) {
                // MeasureSpec.EXACTLY used as a whole spec is an exact size of 0. Extra children
                // take no space here and are laid out at 0,0,0,0 in onLayout.
                child.measure(MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
            }
        }

        headerHeight = Math.max(measuredHeightWithMargins(titleView), measuredHeightWithMargins(countView));
        // A 4dp gap between the rows: density 2.0 gives 8px.
        spacing = Math.round(4f * getResources().getDisplayMetrics().density);
        // For example, padding 8 + 8, header 48, spacing 8 and button 40 give a height of 112.
        int measuredHeight = getPaddingTop() + headerHeight + spacing
                + measuredHeightWithMargins(createButton) + getPaddingBottom();
        // The measured states of the three children are combined so a too-small flag from any of
        // them reaches the parent; the height part is shifted into the height bits.
        int measuredState = View.combineMeasuredStates(titleView.getMeasuredState(), countView.getMeasuredState());
        measuredState = View.combineMeasuredStates(measuredState, createButton.getMeasuredState());
        setMeasuredDimension(
                View.resolveSizeAndState(Math.max(getSuggestedMinimumWidth(), widthSize), widthMeasureSpec, measuredState),
                View.resolveSizeAndState(Math.max(getSuggestedMinimumHeight(), measuredHeight), heightMeasureSpec,
                        measuredState << View.MEASURED_HEIGHT_STATE_SHIFT));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!stacked) {
            super.onLayout(changed, l, t, r, b);
            return;
        }

        // Title and then count are placed from the start edge, each moving the offset on by its
        // width plus margins.
        int startLeft = getPaddingStart();
        startLeft = placeHorizontally(titleView, startLeft);
        startLeft = placeHorizontally(countView, startLeft);

        LayoutParams buttonParams = (LayoutParams) createButton.getLayoutParams();
        // The button's offset is measured from the start, so it ends at the end padding and
        // margin; placeView mirrors it for RTL.
        int buttonLeft = getWidth() - getPaddingEnd() - buttonParams.getMarginEnd()
                - createButton.getMeasuredWidth();
        int buttonTop = getPaddingTop() + headerHeight + spacing + buttonParams.topMargin;
        placeView(createButton, buttonLeft, buttonTop);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != titleView && child != countView && child != createButton) {
                child.layout(0, 0, 0, 0);
            }
        }
    }

    public final int placeHorizontally(View child, int left) {
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        int top = getPaddingTop() + params.topMargin;
        // Centres the child in the header row: header 48 and child 30 with margins give 9px.
        // Math.max keeps the taller child at the top.
        top += Math.max(0, (headerHeight - measuredHeightWithMargins(child)) / 2);
        placeView(child, left + params.getMarginStart(), top);
        return left + measuredWidthWithMargins(child);
    }

    public final void placeView(View child, int left, int top) {
        // In RTL, start offsets count from the right edge: offset 10 and width 50 in a 400px view
        // give a left of 340.
        int right = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                ? getWidth() - left - child.getMeasuredWidth()
                : left;
        child.layout(right, top, right + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    public static int measuredWidthWithMargins(View child) {
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + params.getMarginStart() + params.getMarginEnd();
    }

    public static int measuredHeightWithMargins(View child) {
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        return child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
    }

    public final void measureChildWithWidth(View child, int width, int heightMeasureSpec) {
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // getChildMeasureSpec subtracts the horizontal margins from the given width.
        childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(childWidthMeasureSpec,
                params.getMarginStart() + params.getMarginEnd(), params.width);
        // The height spec subtracts this layout's vertical padding and the child's vertical
        // margins.
        int childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + params.topMargin + params.bottomMargin,
                params.height);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    public final void measureChild(View child, int heightMeasureSpec) {
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        // Fixed widths are kept exactly. Other children get spec 0, which is UNSPECIFIED with size
        // 0, so they report their natural width.
        int childWidthMeasureSpec = params.width >= 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : 0;
        int childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + params.topMargin + params.bottomMargin,
                params.height);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }
}
