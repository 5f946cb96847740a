// A layout's edges and a child's bounds along its orientation, read through AndroidX's OrientationHelper; lastTotalSpace is the total space at the last layout.
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;

public final class LayoutOrientationHelper {
    public final OrientationHelper helper;
    public int lastTotalSpace = Integer.MIN_VALUE;

    public LayoutOrientationHelper(OrientationHelper helper) {
        this.helper = helper;
    }

    public int getDecoratedEnd(View view) {
        return helper.getDecoratedEnd(view);
    }

    public int getDecoratedMeasurement(View view) {
        return helper.getDecoratedMeasurement(view);
    }

    public int getDecoratedStart(View view) {
        return helper.getDecoratedStart(view);
    }

    public int getEndAfterPadding() {
        return helper.getEndAfterPadding();
    }

    public int getStartAfterPadding() {
        return helper.getStartAfterPadding();
    }

    public int getTotalSpace() {
        return helper.getTotalSpace();
    }
}
