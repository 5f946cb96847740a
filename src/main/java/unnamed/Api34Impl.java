/* API 34 calls: converting a dimension back from pixels to its unit. */
package unnamed;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public abstract class Api34Impl {
    public static float deriveDimension(int unit, float value, DisplayMetrics metrics) {
        return TypedValue.deriveDimension(unit, value, metrics);
    }
}
