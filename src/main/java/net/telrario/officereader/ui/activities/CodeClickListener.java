/*
 * Routes a click in the code viewer to one of three actions, chosen by the type byte given at
 * construction: 0 opens the reading settings dialog, 1 shares the open file, and any other value
 * prints the web view. Each branch first checks the activity's readiness methods or flags and does
 * nothing when they fail, so one listener class can back several buttons.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.officereader.executors.PrintWebViewExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

public final class CodeClickListener implements View.OnClickListener {
    /**
     * Fixed per button; any value other than 0 or 1 reaches the print branch.
     */
    public final byte type;
    public final ViewCodeActivity activity;

    public CodeClickListener(ViewCodeActivity activity, byte type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                int defaultCode = ViewCodeActivity.DEFAULT_INDEX;
                if (!activity.canUseReadingDisplayOptions() || !activity.isScreenUsable()) return;
                // A fragment already registered under this tag means the dialog is open, so a
                // repeated tap does not stack a second copy.
                if (activity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings") != null)
                    return;
                // Seeds the dialog with the current font size and line height plus the per-file
                // dark mode and keep-screen-on settings; showNow adds it at once, so the tag check
                // sees it on the next tap.
                MarkdownReadingDialogFragment.newInstance(activity.readingPreferences.getFontSize(),
                                activity.readingPreferences.getLineHeight(),
                                activity.rememberService.isDarkMode(activity.filePath),
                                activity.optionService.isScreenAlwaysOn(activity.filePath))
                        .showNow(activity.getSupportFragmentManager(), "markdown_reading_settings");
                break;
            case 1:
                defaultCode = ViewCodeActivity.DEFAULT_INDEX;
                if (activity.isScreenUsable()) {
                    ShareItemExecutor.newInstance(activity, activity.filePath).execute();
                }
                break;
            default:
                defaultCode = ViewCodeActivity.DEFAULT_INDEX;
                // Printing also waits for readingOptionsReady, which the share branch does not
                // check.
                if (!activity.isScreenUsable() || !activity.readingOptionsReady) return;
                PrintWebViewExecutor.newInstance(activity.primaryBaseActivity, activity.binding.webView, activity.filePath).execute();
                break;
        }
    }
}
