/*
 * Forwards an insets listener to AndroidX; the explicit import makes ViewCompat here the AndroidX
 * class, not this package's own ViewCompat.
 */
package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;

// Window insets on a view through AndroidX.
public final class ViewCompatHelper {
    private ViewCompatHelper() {
    }

    public static void setOnApplyInsets(View view, OnApplyWindowInsetsListener listener) {
        ViewCompat.setOnApplyWindowInsetsListener(view, listener);
    }
}
