/*
 * Places the visible children in a grid of one or two columns. onMeasure picks the column count
 * from the width and a minimum column width that grows with screen density and font scale. It then
 * fills the shared fields spacing, availableWidth, columnCount and rowHeights, which onLayout
 * reads back, so layout relies on a measure pass having run first. GONE children take no cell, and
 * every other child gets its column's width and its row's tallest height.
 */
package net.telrario.officereader.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

public final class SortOptionsGrid extends ViewGroup {
    /**
     * Written by onMeasure; it is only ever 1 or 2.
     */
    public byte columnCount = 2;
    /**
     * Tallest child per row, indexed by row. onViewAdded sizes it to the child count, which is
     * enough because there are never more rows than children.
     */
    public int[] rowHeights = new int[0];
    public int spacing;
    public int availableWidth;

    public SortOptionsGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // In right-to-left layouts x is measured from the right padding edge, so column 0 sits on
        // the right.
        boolean rtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int y = getPaddingTop();
        int itemIndex = 0;
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (child.getVisibility() == GONE)
                continue;
            // itemIndex counts only visible children, so a GONE view leaves no empty cell.
            int column = itemIndex % columnCount;
            // Column 1 starts after the first column's width plus the gap. For example,
            // availableWidth 600 and spacing 16 give 292 + 16 = 308.
            int start = column == 0 ? 0 : columnStart(0) + spacing;
            int x = rtl
                ? getWidth() - getPaddingRight() - start - child.getMeasuredWidth()
                : getPaddingLeft() + start;
            child.layout(x, y, x + child.getMeasuredWidth(),
                y + child.getMeasuredHeight());
            // y moves down only after the last cell of a row. With one column that happens after
            // every item.
            if (column == columnCount - 1)
                y += rowHeights[itemIndex / columnCount] + spacing;
            itemIndex++;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // This is the user's font scaling as a ratio. Only values above 1 widen the minimum
        // column, so a smaller font never shrinks it.
        float fontScale = getResources().getDisplayMetrics().scaledDensity / density;

        spacing = Math.round(8 * density);
        // For example, density 2 and font scale 1 give spacing 16 and a minimum column width of
        // 272, so two columns need at least 560 px inside the padding.
        int minColumnWidth = Math.round(136 * density * Math.max(1.0f, fontScale));
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int minimumWidth = minColumnWidth * 2 + spacing + horizontalPadding;

        // With no width limit, the grid asks for exactly enough width for two columns, so
        // columnCount comes out as 2.
        int requestedWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
            ? Math.max(getSuggestedMinimumWidth(), minimumWidth)
            : MeasureSpec.getSize(widthMeasureSpec);
        availableWidth = Math.max(0, requestedWidth - horizontalPadding);
        columnCount = availableWidth >= minColumnWidth * 2 + spacing ? (byte) 2 : (byte) 1;
        // Heights from the previous pass are zeroed so that a row can shrink.
        Arrays.fill(rowHeights, 0);

        int itemIndex = 0;
        int childState = 0;
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (child.getVisibility() == GONE)
                continue;

            int row = itemIndex / columnCount;
            // First pass: exact column width and free height, used only to find each row's tallest
            // child.
            child.measure(
                MeasureSpec.makeMeasureSpec(columnStart(itemIndex % columnCount), MeasureSpec.EXACTLY),
                MeasureSpec.UNSPECIFIED);
            rowHeights[row] = Math.max(rowHeights[row], child.getMeasuredHeight());
            childState = combineMeasuredStates(childState, child.getMeasuredState());
            itemIndex++;
        }

        itemIndex = 0;
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (child.getVisibility() == GONE)
                continue;
            // Second pass: each child is measured again at its row's height, so all cells in a row
            // end up the same height.
            child.measure(
                MeasureSpec.makeMeasureSpec(columnStart(itemIndex % columnCount), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rowHeights[itemIndex / columnCount], MeasureSpec.EXACTLY));
            itemIndex++;
        }

        // Ceiling division; for example, 5 visible items in 2 columns give 3 rows.
        int rows = (itemIndex + columnCount - 1) / columnCount;
        int contentHeight = getPaddingTop() + getPaddingBottom()
            + Math.max(0, rows - 1) * spacing;
        for (int row = 0; row < rows; row++)
            contentHeight += rowHeights[row];

        // Child measured states are merged and reported upward; the height state has to be shifted
        // into the height bits.
        setMeasuredDimension(
            resolveSizeAndState(requestedWidth, widthMeasureSpec, childState),
            resolveSizeAndState(Math.max(getSuggestedMinimumHeight(), contentHeight),
                heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // A new array also discards the old row heights; the next onMeasure refills them.
        rowHeights = new int[getChildCount()];
    }

    // Width of the given column; the second column takes what is left after the first.
    public final int columnStart(int column) {
        // With one column the single column gets the whole inner width.
        if (columnCount == 1)
            return availableWidth;
        // With availableWidth 601 and spacing 16, the first column is 585 / 2 = 292 and the second
        // is 293, so any odd pixel goes to the second column.
        int firstWidth = Math.max(0, availableWidth - spacing) / 2;
        return column == 0 ? firstWidth : Math.max(0, availableWidth - spacing - firstWidth);
    }
}
