/*
 * Resource helpers: one loads a drawable through the shared DrawableManager, the other derives a
 * typeface whose weight follows the system font weight adjustment.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;

public abstract class ResourceUtils3 {
   public static Drawable getDrawable(Context context, int resId) {
      return DrawableManager.get().getDrawable(context, resId);
   }

   public static Typeface createWeightAdjustedTypeface(Configuration configuration, Typeface typeface) {
      // Returns null below API 31, when the adjustment is undefined (Integer.MAX_VALUE) or zero,
      // or when there is no typeface.
      if (Build.VERSION.SDK_INT < 31 || configuration.fontWeightAdjustment == Integer.MAX_VALUE || configuration.fontWeightAdjustment == 0 || typeface == null) {
         return null;
      }

      int weight = typeface.getWeight();
      // Example: weight 400 with adjustment 300 gives 700; weight 900 with adjustment 300 clamps
      // to 1000.
      return Typeface.create(typeface, androidx.core.math.MathUtils.clamp(configuration.fontWeightAdjustment + weight, 1, 1000), typeface.isItalic());
   }
}
