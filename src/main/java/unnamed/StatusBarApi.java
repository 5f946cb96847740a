/* WindowUiUtil's API 30+ path: whether the window's content stays inside the system bars (dark) or draws behind them. */
package unnamed;

import android.view.Window;

public final class StatusBarApi {
    private StatusBarApi() {
    }

    public static void applyLightStatusBar30(Window window, boolean dark) {
        window.setDecorFitsSystemWindows(dark);
    }

    public static void applyLightStatusBar35(Window window, boolean dark) {
        window.setDecorFitsSystemWindows(dark);
    }
}
