/*
 * One listener class serves three ViewMarkDownActivity buttons, chosen by the mode byte: 0 opens
 * the reading-settings dialog, 1 shares the file, and any other value prints the WebView. Each
 * action needs an interactive UI, with extra readiness checks for settings and printing.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.officereader.executors.PrintWebViewExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

public final class MarkDownClickListener implements View.OnClickListener {
    public final byte mode;
    public final ViewMarkDownActivity activity;

    public MarkDownClickListener(ViewMarkDownActivity activity, byte mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                // The settings dialog needs both the display options allowed and an interactive
                // UI.
                if (!activity.canUseReadingDisplayOptions()) {
                    return;
                }
                if (!activity.isUiInteractive()) {
                    return;
                }
                // The tag check stops repeated taps from opening a second settings dialog.
                if (activity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings") != null) {
                    return;
                }
                // Font size and line height come from the saved reading preferences, with the
                // per-file dark mode and screen-on flags.
                MarkdownReadingDialogFragment.newInstance(activity.readingPreferences.getFontSize(), activity.readingPreferences.getLineHeight(),
                        activity.rememberService.isDarkMode(activity.filePath), activity.optionService.isScreenAlwaysOn(activity.filePath))
                        .showNow(activity.getSupportFragmentManager(), "markdown_reading_settings");
                return;
            case 1:
                if (activity.isUiInteractive()) {
                    ShareItemExecutor.newInstance(activity, activity.filePath).execute();
                }
                return;
            default:
                if (!activity.isUiInteractive()) {
                    return;
                }
                // Printing is skipped until readingOptionsReady is set.
                if (!activity.readingOptionsReady) {
                    return;
                }
                PrintWebViewExecutor.newInstance(activity.primaryBaseActivity, activity.binding.webView, activity.filePath).execute();
        }
    }
}
