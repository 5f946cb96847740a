/*
 * Sets a window's status bar light or dark, delegating to StatusBarApi on API 30 and up, else
 * editing decor view flags.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;

import sun.misc.Unsafe;

public abstract class WindowUiUtil {
    public static void setLightStatusBar(final Window win, final boolean dark) {
        final int api = Build.VERSION.SDK_INT;
        if (api >= 35) {
            StatusBarApi.applyLightStatusBar35(win, dark);
            return;
        }
        if (api >= 30) {
            StatusBarApi.applyLightStatusBar30(win, dark);
            return;
        }
        View view = win.getDecorView();
        int flags = view.getSystemUiVisibility();
        // A true dark clears the 0x700 bits and false sets them; other visibility flags are kept.
        if (dark) {
            flags &= ~0x700;
        } else {
            flags |= 0x700;
        }
        view.setSystemUiVisibility(flags);
    }
}
