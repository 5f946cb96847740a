/*
 * Each time insets arrive, padding is rebuilt from the four values captured at construction, so
 * repeated dispatches never stack the inset.
 */
package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

// Keeps the bottom navigation's own padding and adds the system bars' bottom inset below it.
public final class NavigationInsetsListener implements OnApplyWindowInsetsListener {
    public final int start, top, end, bottom;

    public NavigationInsetsListener(int start, int top, int end, int bottom) {
        this.start = start;
        this.top = top;
        this.end = end;
        this.bottom = bottom;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        int inset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
        v.setPaddingRelative(start, top, end, bottom + inset);
        // Returns the insets unchanged, so they still pass on to the view's children.
        return insets;
    }
}
