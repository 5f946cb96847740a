package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.officereader.executors.PrintWebViewExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

/**
 * mode 0 shares the file, 1 prints the WebView, and any other value opens reading settings.
 */
public final class TextClickListener implements View.OnClickListener {
    public final byte mode;
    public final ViewTextActivity activity;

    public TextClickListener(ViewTextActivity activity, byte mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                if (activity.isReadyForDisplayOptions()) {
                    ShareItemExecutor.newInstance(activity, activity.filePath).execute();
                }
                return;
            case 1:
                if (!activity.isReadyForDisplayOptions()) {
                    return;
                }
                // Print and settings both need reading options ready, while share only needs
                // isReadyForDisplayOptions.
                if (!activity.readingOptionsReady) {
                    return;
                }
                PrintWebViewExecutor.newInstance(activity.primaryBaseActivity, activity.binding.webView, activity.filePath).execute();
                return;
            default:
                if (!activity.canUseReadingDisplayOptions()) {
                    return;
                }
                if (!activity.isReadyForDisplayOptions()) {
                    return;
                }
                if (!activity.readingOptionsReady) {
                    return;
                }
                // This tag is the same one the Markdown viewer uses, and it must match showNow
                // below.
                if (activity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings") != null) {
                    return;
                }
                MarkdownReadingDialogFragment.newInstance(activity.readingPreferences.getFontSize(), activity.readingPreferences.getLineHeight(),
                        activity.rememberService.isDarkMode(activity.filePath), activity.optionService.isScreenAlwaysOn(activity.filePath))
                        .showNow(activity.getSupportFragmentManager(), "markdown_reading_settings");
        }
    }
}
