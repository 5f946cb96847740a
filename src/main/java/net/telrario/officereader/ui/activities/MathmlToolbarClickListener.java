/*
 * Dispatches ViewMathmlActivity toolbar clicks by the action byte given at construction. Reading
 * settings opens a dialog, share sends the file, and any other value prints the WebView. Each
 * action runs only while the viewer is active, with extra readiness checks for settings and print.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.officereader.executors.PrintWebViewExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

public final class MathmlToolbarClickListener implements View.OnClickListener {
    /**
     * Action values with named branches; any other byte falls to the print branch.
     */
    static final byte READING_SETTINGS = 0;
    static final byte SHARE = 1;

    public final byte action;
    public final ViewMathmlActivity activity;

    public MathmlToolbarClickListener(ViewMathmlActivity activity, byte action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case READING_SETTINGS -> {
                // Settings also require that reading display options can be used.
                if (activity.canUseReadingDisplayOptions() && activity.isViewerActive()) {
                    // Only one settings dialog at a time
                    if (activity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings") == null) {
                        // The dialog starts from the current font size and line height, plus the
                        // per-file dark mode and keep-screen-on flags. showNow adds it
                        // synchronously, so a quick second click finds the tag above and opens no
                        // duplicate.
                        MarkdownReadingDialogFragment.newInstance(
                                activity.readingPreferences.getFontSize(),
                                activity.readingPreferences.getLineHeight(),
                                activity.rememberService.isDarkMode(activity.filePath),
                                activity.optionService.isScreenAlwaysOn(activity.filePath)
                        ).showNow(
                                activity.getSupportFragmentManager(),
                                "markdown_reading_settings"
                        );
                    }
                }
            }
            case SHARE -> {
                if (activity.isViewerActive()) {
                    // Shares the file at the activity's current path.
                    ShareItemExecutor.newInstance(activity, activity.filePath).execute();
                }
            }
            default -> {
                // Printing also waits until reading options are ready, and goes through
                // primaryBaseActivity.
                if (activity.isViewerActive() && activity.readingOptionsReady) {
                    PrintWebViewExecutor.newInstance(
                            activity.primaryBaseActivity,
                            activity.binding.webView,
                            activity.filePath
                    ).execute();
                }
            }
        }
    }
}
