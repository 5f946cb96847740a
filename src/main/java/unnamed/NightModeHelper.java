package unnamed;

import androidx.appcompat.app.AppCompatDelegate;

// Applies the app theme option: 1 dark, 2 follow the system, anything else light.
public final class NightModeHelper {

    public static void setNightMode(int theme) {
        int mode = theme == 1 ? AppCompatDelegate.MODE_NIGHT_YES
                : theme == 2 ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                : AppCompatDelegate.MODE_NIGHT_NO;
        if (AppCompatDelegate.getDefaultNightMode() != mode) AppCompatDelegate.setDefaultNightMode(mode);
    }
}
