/*
 * Arranges radio children in a grid of one or two equal-width columns, skipping gone children.
 * onMeasure picks columnCount, measures each child to the column width, then re-measures every
 * finished row to its tallest member. onLayout, this group's accessibility info and
 * ConvertFormatCard all read that columnCount, so they depend on a measure pass having run first.
 */
package net.telrario.officereader.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RadioGroup;



public final class ConvertFormatRadioGroup extends RadioGroup {
	/**
	 * The column count chosen by the last onMeasure; it is 1 until then.
	 */
	public byte columnCount = 1;

	public ConvertFormatRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final int dpToPx(int dp) {
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}

	public int getColumnCount() {
		return columnCount;
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		int itemCount = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != View.GONE) itemCount++;
		}
		int columns = columnCount;
		// Row count rounds up: 3 visible items in 2 columns report 2 rows.
		info.setCollectionInfo(AccessibilityNodeInfo.CollectionInfo.obtain(
				(itemCount + columns - 1) / columns, columns, false,
				AccessibilityNodeInfo.CollectionInfo.SELECTION_MODE_SINGLE));
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		int gap = dpToPx(12);
		int y = getPaddingTop();
		int rowHeight = 0;
		int column = 0;
		boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) continue;
			int columnIndex = column % columnCount;
			// A new row starts after every columnCount visible children and moves down by the
			// previous row's height plus the 12dp gap. That height is the last child's, which the
			// measure pass made equal to its whole row's.
			if (columnIndex == 0 && column > 0) {
				y += rowHeight + gap;
			}
			// Columns advance by child width plus gap, from the left padding, or from the right
			// padding in right-to-left.
			int x = rtl ? getWidth() - getPaddingRight() - child.getMeasuredWidth()
					- (child.getMeasuredWidth() + gap) * columnIndex
					: getPaddingLeft() + (child.getMeasuredWidth() + gap) * columnIndex;
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			rowHeight = child.getMeasuredHeight();
			column++;
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// An unspecified width falls back to 312dp.
		int widthMax = widthMode == MeasureSpec.UNSPECIFIED ? dpToPx(312)
				: MeasureSpec.getSize(widthMeasureSpec);
		int availableWidth = Math.max(0, widthMax - getPaddingLeft() - getPaddingRight());
		int visibleCount = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != View.GONE) visibleCount++;
		}
		// Two columns need at least two visible children, 264dp of room and a font scale below
		// 1.3.
		columnCount = visibleCount > 1 && availableWidth >= dpToPx(264)
				&& getResources().getConfiguration().fontScale < 1.3F ? (byte) 2 : 1;
		int gap = dpToPx(12);
		// At density 2 with 600px of room and a 24px gap, each of two columns is (600 - 24) / 2 =
		// 288px wide.
		int columnWidth = Math.max(0, (availableWidth - gap * (columnCount - 1)) / columnCount);
		int y = getPaddingTop() + getPaddingBottom();
		int rowHeight = 0;
		int rowStart = 0;
		int column = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) continue;
			if (column % columnCount == 0) rowStart = i;
			child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
					MeasureSpec.UNSPECIFIED);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			column++;
			// A row ends when its columns are full or no visible child follows, so a lone last
			// item still closes its row.
			if (column % columnCount != 0) {
				boolean rowComplete = true;
				for (int j = i + 1; j < getChildCount(); j++) {
					if (getChildAt(j).getVisibility() != View.GONE) {
						rowComplete = false;
						break;
					}
				}
				if (!rowComplete) continue;
			}
			// Give every child of the finished row the row's height
			for (int j = rowStart; j <= i; j++) {
				View rowChild = getChildAt(j);
				if (rowChild.getVisibility() == View.GONE) continue;
				rowChild.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
			}
			// Rows after the first also add the gap, so three rows get two gaps on top of the
			// padding.
			y += rowHeight + (column > columnCount ? gap : 0);
			rowHeight = 0;
		}
		// resolveSize keeps both dimensions within the limits the parent's specs allow.
		setMeasuredDimension(resolveSize(widthMax, widthMeasureSpec),
				resolveSize(y, heightMeasureSpec));
	}
}
