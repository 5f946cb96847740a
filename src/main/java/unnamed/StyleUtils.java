/*
 * Two static helpers: one cuts the path and query out of a Uri2's url, the other installs a
 * three-state elevation animator on an AppBarLayout.
 */
package unnamed;

import net.telrario.officereader.R;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;

import com.google.android.material.appbar.AppBarLayout;

import okhttp3.HttpUrl;
import okhttp3.internal.Util;

public abstract class StyleUtils {
   public static final int[] STATE_LIST_ANIMATOR_ATTRS = new int[]{android.R.attr.stateListAnimator};

   public static String getPathWithQuery(HttpUrl uri) {
      String url = uri.toString();
      int start = url.indexOf('/', uri.scheme().length() + 3);
      String path = url.substring(start, Util.delimiterOffset(url, "?#", start, url.length()));
      String query = uri.encodedQuery();
      // A null encodedQuery leaves the path alone, with no '?' added.
      if (query != null) {
         return new StringBuilder(path).append('?').append(query).toString();
      }

      return path;
   }

   public static void applyElevationAnimator(AppBarLayout layout, float elevation) {
      int duration = layout.getResources().getInteger(R.integer.app_bar_elevation_anim_duration);
      StateListAnimator animator = new StateListAnimator();
      // enabled, liftable and not lifted
      int[] liftableState = new int[]{android.R.attr.state_enabled, R.attr.state_liftable, -R.attr.state_lifted};
      ObjectAnimator liftableAnimator = ObjectAnimator.ofFloat(layout, "elevation", new float[]{0.0F});
      long durationMillis = (long)duration;
      animator.addState(liftableState, liftableAnimator.setDuration(durationMillis));
      animator.addState(new int[]{android.R.attr.state_enabled}, ObjectAnimator.ofFloat(layout, "elevation", new float[]{elevation}).setDuration(durationMillis));
      // StateListAnimator plays the first state set that matches, so this empty set is the
      // catch-all and must stay last; it snaps elevation to 0 with no animation.
      animator.addState(new int[0], ObjectAnimator.ofFloat(layout, "elevation", new float[]{0.0F}).setDuration(0L));
      layout.setStateListAnimator(animator);
   }
}
