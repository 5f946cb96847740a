/* Told when window insets are applied to a view; returns the insets to pass on. */
package unnamed;

import android.view.View;

public interface InsetsCallback {
    WindowInsetsView onApplyWindowInsets(View view, WindowInsetsView insets);
}
