package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;

// A ripple in the theme's highlight colour, drawn only inside a rounded band of its item.
public final class RippleTintDrawable extends RippleDrawable {

    public RippleTintDrawable(Context context) {
        super(resolveColor(context), null, roundedMask(context));
    }

    /** The theme's control highlight colour, or a light grey when the theme has none. */
    public static ColorStateList resolveColor(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorControlHighlight, value, true)) {
            if (value.resourceId != 0) return context.getColorStateList(value.resourceId);
            return ColorStateList.valueOf(value.data);
        }
        return ColorStateList.valueOf(0x1F000000);
    }

    private static GradientDrawable roundedMask(Context context) {
        GradientDrawable mask = new GradientDrawable();
        mask.setColor(0xFFFFFFFF);
        mask.setCornerRadius(18 * context.getResources().getDisplayMetrics().density);
        return mask;
    }

    /** Limits the ripple to band, inside an item of the given size. */
    public void setBoundsWithin(Rect band, int width, int height) {
        setLayerInset(0, band.left, band.top, width - band.right, height - band.bottom);
        setHotspotBounds(band.left, band.top, band.right, band.bottom);
        setBounds(0, 0, width, height);
    }
}
