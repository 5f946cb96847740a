/*
 * Abstract base for helpers that work along one axis: subclasses report where a view starts and
 * ends and how big it is along that axis, plus the layout's padding and space, and a factory picks
 * the subclass for orientation 0 or 1. The base on-methods that take a SqliteConnection always
 * throw, so a subclass must override any of them its callers reach.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.e;

public abstract class OrientationHelper {
    public int lastOffset;
    /**
     * Typed as Object so both constructors can fill it: the first stores the e argument, the
     * second a String.
     */
    public final Object layoutManager;
    public final Object tempRect;

    public OrientationHelper(e layoutManager) {
        // Starts at Integer.MIN_VALUE when the helper is built from a layout manager, while the
        // second constructor takes its starting value from the caller.
        this.lastOffset = Integer.MIN_VALUE;
        this.tempRect = new Rect();
        this.layoutManager = layoutManager;
    }

    public OrientationHelper(int lastOffset, String layoutManager, String tempRect) {
        this.lastOffset = lastOffset;
        this.layoutManager = layoutManager;
        this.tempRect = tempRect;
    }

    public static OrientationHelper createOrientationHelper(e layoutManager, int orientation) {
        // Orientation 0 and 1 map to AxisOrientationHelper with kind 0 and 1. Any other value,
        // such as 2, logs a warning and falls through to return null, so callers must handle null.
        if (orientation != 0) {
            if (orientation == 1) {
                return new AxisOrientationHelper(layoutManager, (byte)1);
            }
            Diagnostics.warn("invalid orientation");
        }
        else {
            return new AxisOrientationHelper(layoutManager, (byte)0);
        }
        return null;
    }

    public abstract int getDecoratedEnd(View view);

    public abstract int getDecoratedMeasurement(View view);

    public abstract int getDecoratedMeasurementInOther(View view);

    public abstract int getDecoratedStart(View view);

    public abstract int getEndAfterPadding();

    public abstract int getEndPadding();

    public abstract int getMode();

    public abstract int getModeInOther();

    public abstract int getStartAfterPadding();

    public abstract int getStartPadding();

    public abstract int getTotalSpace();

    public abstract int getViewEnd(View view);

    public abstract int getViewStart(View view);

    public void onAttachView(SqliteConnection connection) {
        // getClass throws NullPointerException on a null connection, so a null argument fails
        // before the IllegalStateException below. Every on-method here follows the same pattern.
        connection.getClass();
        throw new IllegalStateException("NOP delegate should never be called");
    }

    public void onDetachView(SqliteConnection connection) {
        connection.getClass();
        throw new IllegalStateException("NOP delegate should never be called");
    }

    public void onDrawChild(SqliteConnection connection) {
        connection.getClass();
        throw new IllegalStateException("NOP delegate should never be called");
    }

    public ConnectionResult onCreateAnimator(SqliteConnection connection) {
        connection.getClass();
        throw new IllegalStateException("NOP delegate should never be called");
    }

    public void onLayoutChild(SqliteConnection connection) {
        connection.getClass();
        throw new IllegalStateException("NOP delegate should never be called");
    }

    public void onMeasureChild(SqliteConnection connection) {
        connection.getClass();
        throw new IllegalStateException("NOP delegate should never be called");
    }

    public void onScrollChild(SqliteConnection connection) {
        connection.getClass();
        throw new IllegalStateException("NOP delegate should never be called");
    }

    public abstract void offsetChildren(int offset);
}
