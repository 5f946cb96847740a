/*
 * Builds a compat insets holder from the view's root window insets, or returns null when there are
 * none, then has its impl record the holder and root view before setup finishes.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.WindowInsetsCompat;

public abstract class ViewInsetsUtils {
  public static WindowInsetsCompat getRootWindowInsetsCompat(View view) {
    final WindowInsets v = view.getRootWindowInsets();
    if (v == null) {
      return null;
    }
    // The compat insets record themselves and the root view's bounds.
    final View rootView = view.getRootView();
    return WindowInsetsCompat.toWindowInsetsCompat(v, rootView);
  }
}
