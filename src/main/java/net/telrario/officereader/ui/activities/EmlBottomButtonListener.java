/*
 * Acts on the e-mail viewer's bottom-bar taps only while the activity reports itself interactive.
 * Settings and print each add their own readiness check: settings uses canUseReadingDisplayOptions
 * and an open-dialog tag, and print uses readingOptionsReady. Share needs nothing more.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.officereader.executors.PrintWebViewExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

/**
 * The e-mail viewer's bottom buttons: type 0 opens the reading settings, 1 shares the message
 * file, any other value prints the WebView.
 */
public final class EmlBottomButtonListener implements View.OnClickListener {
    public final ViewEmailEmlActivity activity;
    public final byte type;

    public EmlBottomButtonListener(ViewEmailEmlActivity activity, byte type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        if (!activity.isActivityInteractive()) return;
        switch (type) {
            case 0:
                if (!activity.canUseReadingDisplayOptions()
                        || activity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings") != null) return;
                // The dialog starts from the current font size and line height, plus the dark-mode
                // and screen-on flags stored for this filePath.
                MarkdownReadingDialogFragment.newInstance(activity.readingPreferences.getFontSize(),
                                activity.readingPreferences.getLineHeight(),
                                activity.rememberService.isDarkMode(activity.filePath),
                                activity.optionService.isScreenAlwaysOn(activity.filePath))
                        .showNow(activity.getSupportFragmentManager(), "markdown_reading_settings");
                break;
            case 1:
                ShareItemExecutor.newInstance(activity, activity.filePath).execute();
                break;
            default:
                // Before reading options are ready, a print tap is silently dropped. The print
                // executor is given primaryBaseActivity, not this activity.
                if (activity.readingOptionsReady) {
                    PrintWebViewExecutor.newInstance(activity.primaryBaseActivity, activity.binding.webView, activity.filePath).execute();
                }
        }
    }
}
