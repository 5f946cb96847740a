package unnamed;

import androidx.appcompat.app.ActionBar;

/** ActionBarHelper's title setter under the name the file callbacks use. */
public final class ActionBarUtils {
    private ActionBarUtils() {
    }

    public static void setTitle(ActionBar actionBar, CharSequence title) {
        ActionBarHelper.setTitle(actionBar, title);
    }
}
