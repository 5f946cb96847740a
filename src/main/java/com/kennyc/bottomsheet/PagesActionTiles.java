/*
 * Arranges visible children into rows of one or two tiles. onMeasure picks the column count from
 * the resolved width and font scale, splits tiles into rows, measures each row at a shared width
 * and its tallest height, and stores both in rows and rowHeights. onLayout reads those lists to
 * place the tiles, mirroring them for right-to-left layouts, so it depends on a preceding measure
 * pass.
 */
package com.kennyc.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtils;

/**
 * A layout where the visible action tiles are laid out in rows of one or two equal-width
 * columns, each row as tall as its tallest tile.
 */
public final class PagesActionTiles extends LinearLayout {

  /**
   * Tile groups from the last measure, one list per row, read by onLayout.
   */
  public List<List<View>> rows = java.util.Collections.emptyList();
  /**
   * One height per row, at the same index as rows.
   */
  public List<Integer> rowHeights = java.util.Collections.emptyList();

  public PagesActionTiles(Context context) {
    this(context, /* attrs= */ null);
  }

  public PagesActionTiles(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    List<View> views = new ArrayList<>();

    for (int i = 0; i < getChildCount(); i++) {
      views.add(getChildAt(i));
    }

    // Only GONE tiles are dropped; INVISIBLE ones still get a slot.
    ArrayList<View> visibleTiles = new ArrayList<>();
    for (View view : views) {
      if (view.getVisibility() != View.GONE) {
        visibleTiles.add(view);
      }
    }

    int targetColumnCount;
    float density = getResources().getDisplayMetrics().density;

    int horizontalSpacingPx = DensityUtils.dpToPx(10 * density);
    float fontScale = getResources().getConfiguration().fontScale;
    // Font scale is floored at 1, so small fonts never shrink the 112-based tile width.
    fontScale = fontScale < 1.0 ? 1.0f : fontScale;
    int twoColumnRequiredWidth = DensityUtils.dpToPx(
        112
            * density
            * fontScale);
    int requiredWidth = twoColumnRequiredWidth;

    // Requests one tile's width, or two tiles plus the gap when more than one tile is visible.
    if (visibleTiles.size() > 1) {
      requiredWidth = horizontalSpacingPx
          + twoColumnRequiredWidth
          * 2;
    }

    int paddingAwareTargetWidth = requiredWidth + (getPaddingLeft() + getPaddingRight());
    // Under EXACTLY this is the spec size, under AT_MOST the smaller of the request and the spec,
    // and under UNSPECIFIED the request.
    int resolvedWidth = View.resolveSize(paddingAwareTargetWidth, widthMeasureSpec);
    int targetWidth = resolvedWidth - getPaddingLeft() - getPaddingRight();
    targetWidth = Math.max(0, targetWidth);

    boolean isScreenWideEnough = visibleTiles.size() > 1 && targetWidth >= (twoColumnRequiredWidth * 2 + horizontalSpacingPx);
    targetColumnCount = isScreenWideEnough ? 2 : 1;

    // Ceiling division; for example, 5 tiles in 2 columns give 2 + 1 = 3 rows.
    int rowCount = visibleTiles.size() / targetColumnCount + (visibleTiles.size()
        % targetColumnCount
        == 0 ? 0
        : 1);
    List<List<View>> newRows = new ArrayList<>(rowCount);

    // Takes consecutive chunks of targetColumnCount, so only the last row can be short: 5 tiles
    // give [0,1], [2,3], [4].
    for (int i = 0; i >= 0 && i < visibleTiles.size(); i += targetColumnCount) {
      int firstIndex = i;
      int lastIndex = Math.min(visibleTiles.size(), targetColumnCount + i) - 1;
      List<View> row = new ArrayList<>(Math.max(0, 1 + lastIndex - firstIndex));
      for (int j = firstIndex; j <= lastIndex; j++) {
        row.add(visibleTiles.get(j));
      }
      newRows.add(row);
    }

    rows = newRows;

    List<List<View>> targetItemViews = rows;
    int combinedState = 0;

    List<Integer> measuredItemHeights = new ArrayList<>(targetItemViews.size());
    for (List<View> itemViews : targetItemViews) {
      // For example, a width of 500 with a 20px gap and two tiles gives 480 / 2 = 240 each; a
      // one-tile row gets the full width.
      int widthForAllWithSpacing = targetWidth - horizontalSpacingPx * (itemViews.size() - 1);
      int widthForEachWithoutSpacing = Math.max(0, widthForAllWithSpacing);

      int itemWidth = widthForEachWithoutSpacing / itemViews.size();

      int maxHeight = 0;
      for (View view : itemViews) {
        // The first pass finds the tallest tile at the fixed width; the second pass forces every
        // tile in the row to that height so the row lines up.
        view.measure(
            MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
            MeasureSpec.UNSPECIFIED);
        maxHeight = Math.max(maxHeight, view.getMeasuredHeight());
        combinedState = View.combineMeasuredStates(combinedState, view.getMeasuredState());
      }

      for (View view : itemViews) {
        view.measure(
            MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
      }

      measuredItemHeights.add(maxHeight);
    }

    rowHeights = measuredItemHeights;

    int verticalSpacingBetweenTiles = horizontalSpacingPx;

    // For example, rows of 100, 120 and 100 with a 20px gap give 320 + 40, plus the top and bottom
    // padding.
    int totalHeight = getPaddingTop() + getPaddingBottom() +
        rowHeights.stream().reduce(0, Integer::sum) +
        (verticalSpacingBetweenTiles * Math.max(0, rows.size() - 1));

    // The height state is shifted so that child too-small flags land in the height bits.
    setMeasuredDimension(
        View.resolveSizeAndState(
            /* size= */ resolvedWidth,
            widthMeasureSpec,
            /* childMeasuredState= */ combinedState),
        View.resolveSizeAndState(totalHeight, heightMeasureSpec,
            /* childMeasuredState= */ combinedState << MEASURED_HEIGHT_STATE_SHIFT));
  }

  @Override
  public final void onLayout(boolean changed, int l, int t, int r, int b) {
    float density = getResources().getDisplayMetrics().density;

    int horizontalSpacingPx = DensityUtils.dpToPx(10 * density);
    int verticalSpacingPx = horizontalSpacingPx;

    // Uses the actual bounds, which can differ from the width used while measuring.
    int totalWidth = r - l - getPaddingLeft() - getPaddingRight();
    totalWidth = Math.max(0, totalWidth);

    boolean isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    int rowTop = getPaddingTop();

    int rowIdx = 0;
    for (List<View> rowViews : rows) {
      int rowWidth = Math.max(
          0,
          totalWidth - (rowViews.size() - 1) * horizontalSpacingPx);

      int rowTileWidth = rowWidth / rowViews.size();
      int tileIndex = 0;

      for (View tile : rowViews) {
        int mirroredIndex = tileIndex;
        // In RTL the slot index is mirrored, so in a two-tile row the first tile takes slot 1, on
        // the right.
        if (isRtl) {
          mirroredIndex = rowViews.size() - 1 - tileIndex;
        }

        // For example, with 16px left padding, 240px tiles and a 20px gap, slot 1 starts at 16 +
        // 260 = 276.
        int tileStart = getPaddingLeft() + ((rowTileWidth + horizontalSpacingPx) * mirroredIndex);

        tile.layout(tileStart,
            rowTop,
            tileStart + rowTileWidth,
            rowTop + rowHeights.get(rowIdx));

        tileIndex++;
      }

      // Advances past this row's height and one gap; rowIdx keeps rowHeights in step with rows.
      rowTop += rowHeights.get(rowIdx) + verticalSpacingPx;
      rowIdx++;
    }
  }
}
