package unnamed;

import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;

// A context that applies a theme overlay on top of its base context's theme.
public final class ThemedContext extends ContextThemeWrapper {

    public ThemedContext(Context base, int themeResId) {
        super(base, themeResId);
    }
}
