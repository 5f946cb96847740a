/*
 * Layout parameters that add a slot index and a column span. Only the width-and-height constructor
 * sets them explicitly, to -1 and 0; the other constructors leave them at zero.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class GridLayoutParams extends FullSizeLayoutParams {
    public int slotIndex;
    public int columnSpan;

    public GridLayoutParams(int w, int h) {
        super(w, h);
        this.slotIndex = -1;
        this.columnSpan = 0;
    }

    public GridLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public GridLayoutParams(ViewGroup.MarginLayoutParams src) {
        super(src);
    }

    public GridLayoutParams(ViewGroup.LayoutParams src) {
        super(src);
    }
}
