/*
 * Sets a GridLayout's column count and each child's cell, width and margins before every measure.
 * The column count comes from how many minimum-width cards, scaled by font size, fit in the
 * available width. It is capped at three and at the number of children. Children are placed row by
 * row, and their params are rewritten only when the column count or column width changes.
 */
package com.kennyc.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

import unnamed.DensityUtils;

/**
 * A grid of quick options with one to three equal-width columns, chosen from the available
 * width, the font scale and the number of children.
 */
public final class QuickOptionsGrid extends GridLayout {

  public QuickOptionsGrid(Context context) {
    this(context, /* attrs= */ null);
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    float density = getResources().getDisplayMetrics().density;
    int mainColumnHorizontalSpacingPx = DensityUtils.dpToPx(8 * density);
    int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
    availableWidth -= (getPaddingLeft() + getPaddingRight());
    availableWidth = Math.max(0, availableWidth);
    int cardMinWidthDp = 88;
    float fontScale = getResources().getConfiguration().fontScale;
    fontScale = fontScale < 1.0 ? 1.0f : fontScale;
    // Font scale is floored at 1, so cards never get narrower than the 88-based width.
    int cardMinWidthPx = DensityUtils.dpToPx(cardMinWidthDp * density * fontScale);

    int minLayoutWidthToColumnCountNeeded =
        mainColumnHorizontalSpacingPx
        + cardMinWidthPx;

    minLayoutWidthToColumnCountNeeded = Math.max(1, minLayoutWidthToColumnCountNeeded);
    // n columns need n cards plus n - 1 gaps, hence adding one gap before dividing; for example,
    // 400 available, a 16px gap and a 176px card give 416 / 192 = 2.
    int targetColumnByWidth =
        (availableWidth + mainColumnHorizontalSpacingPx) / minLayoutWidthToColumnCountNeeded;

    int maximumColumnCount = 3;
    // Clamped to at least 1 and at most the child count, capped at 3; an empty grid still gets 1
    // column, so the later divisions never divide by zero.
    int targetTotalColumnCount =
        Math.max(1, Math.min(targetColumnByWidth,
            Math.max(1, Math.min(getChildCount(), maximumColumnCount))));

    boolean shouldUpdateColumnCount = targetTotalColumnCount != getColumnCount();
    Alignment gridAlignment = GridLayout.FILL;

    // Specs are cleared before the count changes, so positions from the old count do not clash
    // with the new one.
    if (shouldUpdateColumnCount) {
      for (int i = 0; i < getChildCount(); i++) {
        View view = getChildAt(i);
        GridLayout.LayoutParams params = (GridLayout.LayoutParams) view.getLayoutParams();

        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED);
        params.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, gridAlignment);
        view.setLayoutParams(params);
      }

      setColumnCount(targetTotalColumnCount);
    }

    // For example, 400 wide with 2 columns and a 16px gap gives (400 - 16) / 2 = 192.
    int perColumnWidthWithoutPadding = (availableWidth - mainColumnHorizontalSpacingPx * (targetTotalColumnCount - 1))
        / targetTotalColumnCount;
    perColumnWidthWithoutPadding = Math.max(0, perColumnWidthWithoutPadding);

    for (int i = 0; i < getChildCount(); i++) {
      View view = getChildAt(i);
      GridLayout.LayoutParams params = (GridLayout.LayoutParams) view.getLayoutParams();

      if (shouldUpdateColumnCount || params.width != perColumnWidthWithoutPadding) {
        params.width = perColumnWidthWithoutPadding;
        params.height = GridLayout.LayoutParams.WRAP_CONTENT;

        // Row-major placement: with 3 columns, child 4 goes to row 1, column 1.
        params.columnSpec = GridLayout.spec(i % targetTotalColumnCount);

        int row = i / targetTotalColumnCount;
        params.rowSpec = GridLayout.spec(row, gridAlignment);
        params.setMarginStart(0);

        int column = i % targetTotalColumnCount;
        // Only the last column drops its end gap, and only the first row drops its top gap, so
        // gaps appear only between cards.
        int endMargin = column == targetTotalColumnCount - 1 ? 0 : mainColumnHorizontalSpacingPx;
        params.setMarginEnd(endMargin);

        int topMargin = i >= targetTotalColumnCount ? mainColumnHorizontalSpacingPx : 0;
        params.topMargin = topMargin;

        view.setLayoutParams(params);
      }
    }

    // Runs after the params are updated so GridLayout measures with the new column count and
    // cells.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public QuickOptionsGrid(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
