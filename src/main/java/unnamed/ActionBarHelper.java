package unnamed;

import androidx.appcompat.app.ActionBar;

/** Sets a viewer's action-bar title, ignoring a screen that has no action bar. */
public final class ActionBarHelper {
    private ActionBarHelper() {
    }

    public static void setTitle(ActionBar actionBar, CharSequence title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}
