/*
 * Routes a footer tap by the mode fixed at construction. Every mode first checks the activity's
 * readiness flags and returns quietly when one fails, so a tap while the file is still loading
 * does nothing.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import java.io.File;

import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;
import net.telrario.officereader.ui.text.pdf.TextPrintAdapter;

/**
 * The text viewer's footer buttons: mode 1 shares the file, 2 prints the text, and any other value
 * (0) opens reading settings.
 */
public final class FooterButtonListener implements View.OnClickListener {
    public final byte mode;
    public final ViewTextActivity activity;

    public FooterButtonListener(ViewTextActivity activity, byte mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 1:
                if (activity.isInteractive()) {
                    // Share needs only the file path, not loaded reading options.
                    ShareItemExecutor.newInstance(activity, activity.filePath).execute();
                }
                return;
            case 2:
                if (!activity.isInteractive()) {
                    return;
                }
                // Print and settings both need reading options ready, while share only needs
                // isInteractive.
                if (!activity.readingOptionsReady) {
                    return;
                }
                // Prints the file at filePath, read with the current textEncoding.
                TextPrintAdapter.print(activity, new File(activity.filePath), activity.textEncoding);
                return;
            default:
                // Only the settings button has this extra gate.
                if (!activity.canUseReadingDisplayOptions()) {
                    return;
                }
                if (!activity.isInteractive()) {
                    return;
                }
                if (!activity.readingOptionsReady) {
                    return;
                }
                // The tag check stops a second tap from stacking another settings sheet; showNow
                // adds the sheet at once, so the next tap finds it.
                if (activity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings") != null) {
                    return;
                }
                // The sheet starts from the current font size and line height, and from this
                // file's night mode and screen-on settings.
                MarkdownReadingDialogFragment.newInstance(activity.readingPreferences.getFontSize(), activity.readingPreferences.getLineHeight(),
                        activity.rememberService.isDarkMode(activity.filePath), activity.optionService.isScreenAlwaysOn(activity.filePath))
                        .showNow(activity.getSupportFragmentManager(), "markdown_reading_settings");
        }
    }
}
