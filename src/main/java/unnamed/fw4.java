// A layout's edges and a child's bounds along its orientation, read through AndroidX's OrientationHelper; a is the total space at the last layout.
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;

public final class fw4 {
    public final OrientationHelper helper;
    public int a = Integer.MIN_VALUE;

    public fw4(OrientationHelper helper) {
        this.helper = helper;
    }

    public int d(View view) {
        return helper.getDecoratedEnd(view);
    }

    public int e(View view) {
        return helper.getDecoratedMeasurement(view);
    }

    public int g(View view) {
        return helper.getDecoratedStart(view);
    }

    public int i() {
        return helper.getEndAfterPadding();
    }

    public int m() {
        return helper.getStartAfterPadding();
    }

    public int n() {
        return helper.getTotalSpace();
    }
}
