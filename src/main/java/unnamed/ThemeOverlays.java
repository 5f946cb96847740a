package unnamed;

import android.content.res.Resources;
import android.os.Build;

/**
 * Brings a live theme in line with a changed night mode without recreating the activity: the
 * theme re-applies its styles against the resources' current configuration, so ?attr colours
 * then resolve to their day or night values.
 */
public final class ThemeOverlays {
    private ThemeOverlays() {
    }

    public static void apply(Resources.Theme theme) {
        if (theme == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            theme.rebase();
        }
    }

    public static void applyTo(Resources.Theme theme) {
        apply(theme);
    }
}
