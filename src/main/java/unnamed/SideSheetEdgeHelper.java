/*
 * Edge-specific geometry for a side sheet. The edge value chosen at construction picks, in each
 * method, either the left-edge formula or the right-edge formula. The formulas read fields of the
 * shared SideSheetBehavior.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetEdgeHelper {
  public static final EdgeSpec DEFAULT_EDGE = new EdgeSpec((byte) 27);

  /** Edge value of a sheet on the left; any other value is a sheet on the right. */
  private static final byte SIDE_SHEET_EDGE_TYPE_LEFT = 0;
  public final byte edge;
  public final SideSheetBehavior sheetBehavior;

  public SideSheetEdgeHelper(SideSheetBehavior sheetBehavior, byte edge) {
    this.edge = edge;
    this.sheetBehavior = sheetBehavior;
  }

  /**
   * Clamped at zero. For example, on the right edge with m 1080, l 300 and o 16, the result is
   * 764; a negative sum gives 0.
   */
  public final int getMaximumOffset() {
    switch (edge) {
      case SIDE_SHEET_EDGE_TYPE_LEFT -> {
        return Math.max(0, sheetBehavior.n + sheetBehavior.o);
      }
      default -> {
        return Math.max(0, sheetBehavior.m - sheetBehavior.l - sheetBehavior.o);
      }
    }
  }

  /**
   * Unlike the maximum, this value is not clamped, so the left-edge result can be negative.
   */
  public final int getMinimumOffset() {
    switch (edge) {
      case SIDE_SHEET_EDGE_TYPE_LEFT -> {
        return -sheetBehavior.l - sheetBehavior.o;
      }
      default -> {
        return sheetBehavior.m;
      }
    }
  }

  /**
   * Left edge adds o to the view's right side; right edge subtracts o from its left side.
   */
  public final int getViewEdgeOffset(View view) {
    switch (edge) {
      case SIDE_SHEET_EDGE_TYPE_LEFT -> {
        return view.getRight() + sheetBehavior.o;
      }
      default -> {
        return view.getLeft() - sheetBehavior.o;
      }
    }
  }

  /**
   * Returns 1 for the left edge and 0 otherwise.
   */
  public final int getSheetEdge() {
    switch (edge) {
      case SIDE_SHEET_EDGE_TYPE_LEFT -> {
        return 1;
      }
      default -> {
        return 0;
      }
    }
  }

  /**
   * Writes only the margin on the sheet's own side and leaves the other margin untouched.
   */
  public final void setEdgeMargin(ViewGroup.MarginLayoutParams marginLayoutParams, int edgeMargin) {
    switch (edge) {
      case SIDE_SHEET_EDGE_TYPE_LEFT -> {
        marginLayoutParams.leftMargin = edgeMargin;
      }
      default -> {
        marginLayoutParams.rightMargin = edgeMargin;
      }
    }
  }
}
