// Theme colours for views (Material's MaterialColors): resolving colour attributes, blending and lightness.
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;

public final class ThemeColors {
    private ThemeColors() {
    }

    // The colour a resolved theme value stands for (a colour resource or an inline colour).
    public static int resolve(Context context, TypedValue value) {
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    public static int resolveColor(Context context, TypedValue value) {
        return resolve(context, value);
    }

    // The colour of a colour attribute in the context's theme.
    public static int resolveColor(Context context, int colorAttr) {
        return MaterialColors.getColor(context, colorAttr, ThemeColors.class.getSimpleName());
    }

    public static int resolveContextColor(Context context, int colorAttr) {
        return resolveColor(context, colorAttr);
    }

    public static int resolveViewColor(View view, int colorAttr) {
        return MaterialColors.getColor(view, colorAttr);
    }

    public static int getColor(View view, int colorAttr) {
        return MaterialColors.getColor(view, colorAttr);
    }

    // overlay laid over base with the given share (0 = base, 1 = overlay).
    public static int blend(float ratio, int base, int overlay) {
        return ColorUtils.blendARGB(base, overlay, ratio);
    }

    public static int blendColors(float ratio, int base, int overlay) {
        return blend(ratio, base, overlay);
    }

    public static boolean isLightColor(int color) {
        return MaterialColors.isColorLight(color);
    }

    public static boolean isLight(int color) {
        return MaterialColors.isColorLight(color);
    }
}
