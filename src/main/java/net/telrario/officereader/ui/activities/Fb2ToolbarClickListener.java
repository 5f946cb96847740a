/*
 * Handles clicks on the FB2 viewer's toolbar. Mode 0 opens the ebook reading settings dialog, and
 * any other mode shares the current file.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

public final class Fb2ToolbarClickListener implements View.OnClickListener {

    public final byte mode;
    public final ViewFb2Activity activity;

    public Fb2ToolbarClickListener(ViewFb2Activity activity, byte _mode) {
        mode = _mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        final int BUTTON_MARKDOWN_READING_SETTINGS = 0;
        switch (mode) {
            // Opens the dialog only when the user can interact, the content is ready and no load
            // is running. The fragment tag check stops repeated taps from stacking dialogs, and
            // showNow commits at once, so the next tap finds the tag.
            case BUTTON_MARKDOWN_READING_SETTINGS -> {
                // button markdown reading settings
                if (activity.canInteract() && activity.contentReady && !activity.loadInProgress && activity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings") == null)
                    MarkdownReadingDialogFragment.newEbookInstance(
                            activity.readingPreferences.getFontSize(),
                            activity.readingPreferences.getLineHeight(),
                            activity.rememberService.isDarkMode(activity.filePath),
                            activity.optionService.isScreenAlwaysOn(activity.filePath),
                            true
                    ).showNow(activity.getSupportFragmentManager(), "markdown_reading_settings");
            }
            default -> {
                // button share
                if (activity.canInteract()) ShareItemExecutor.newInstance(activity, activity.filePath).execute();
            }
        }
    }

}
