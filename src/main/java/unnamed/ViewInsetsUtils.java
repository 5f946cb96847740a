/*
 * Builds a compat insets holder from the view's root window insets, or returns null when there are
 * none, then has its impl record the holder and root view before setup finishes.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public abstract class ViewInsetsUtils {
  public static WindowInsetsHolder getRootWindowInsetsCompat(View view) {
    final WindowInsets v = view.getRootWindowInsets();
    if (v == null) {
      return null;
    }
    final WindowInsetsHolder windowInsetsCompat = WindowInsetsHolder.from(v, null);
    final ok7 impl = windowInsetsCompat.impl;
    impl.attachRoot(windowInsetsCompat);
    final View rootView = view.getRootView();
    impl.captureRootView(rootView);
    impl.applyRootView(rootView);
    impl.finishSetup();
    return windowInsetsCompat;
  }
}
