/*
 * Wraps one call to the activity so it can be posted to the main thread; each run passes the
 * stored followApp flag, unchanged, to setReadingThemeFollowingApp, so running it twice repeats
 * the same setting.
 */
package unnamed;

import net.telrario.officereader.ui.activities.BaseViewerActivity;

// Re-runs a viewer's reading-theme change on the main thread.
public final class ThemeUpdateRunnable implements Runnable {
    public final BaseViewerActivity activity;
    public final boolean followApp;
    public final byte kind;

    public ThemeUpdateRunnable(BaseViewerActivity activity, boolean followApp, byte kind) {
        this.activity = activity;
        this.followApp = followApp;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.setReadingThemeFollowingApp(followApp);
    }
}
