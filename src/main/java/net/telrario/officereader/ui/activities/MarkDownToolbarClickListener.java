/*
 * Handles clicks on the Markdown viewer's toolbar. Mode 0 opens the reading settings dialog, mode
 * 1 shares the file, and any other mode prints the rendered web view.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.officereader.executors.PrintWebViewExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

public final class MarkDownToolbarClickListener implements View.OnClickListener {

    public final byte mode;
    public final ViewMarkDownActivity activity;

    public MarkDownToolbarClickListener(ViewMarkDownActivity activity, byte _mode) {
        mode = _mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        final int BUTTON_MARKDOWN_READING_SETTINGS = 0;
        switch (mode) {
            case BUTTON_MARKDOWN_READING_SETTINGS -> {
                // button markdown reading settings
                if (activity.canUseReadingDisplayOptions() && activity.canInteract() && activity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings") == null)
                    MarkdownReadingDialogFragment.newInstance(
                            activity.readingPreferences.getFontSize(),
                            activity.readingPreferences.getLineHeight(),
                            activity.rememberService.isDarkMode(activity.filePath),
                            activity.optionService.isScreenAlwaysOn(activity.filePath)
                    ).showNow(activity.getSupportFragmentManager(), "markdown_reading_settings");
            }
            case 1 -> {
                // button share
                if (activity.canInteract()) ShareItemExecutor.newInstance(activity, activity.filePath).execute();
            }
            default -> {
                // button print
                if (activity.canInteract() && activity.contentLoaded) PrintWebViewExecutor.newInstance(activity.primaryBaseActivity, activity.binding.webView, activity.filePath).execute();
            }
        }
    }

}
