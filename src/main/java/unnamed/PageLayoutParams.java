/*
 * Linear layout params that add a per-child interpolator, position and page holder. The
 * constructors only mirror those of LinearLayout.LayoutParams, so the extra fields start at null
 * and 0 and are set afterwards.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

public final class PageLayoutParams extends LinearLayout.LayoutParams {
   public Interpolator interpolator;
   public int position;
   public PageHolder pageHolder;

   public PageLayoutParams(int width, int height) {
      super(width, height);
   }

   public PageLayoutParams(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public PageLayoutParams(ViewGroup.LayoutParams source) {
      super(source);
   }

   public PageLayoutParams(ViewGroup.MarginLayoutParams source) {
      super(source);
   }

   public PageLayoutParams(LinearLayout.LayoutParams source) {
      super(source);
   }
}
