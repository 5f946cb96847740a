/*
 * One listener class serves three ViewDjvuActivity buttons and picks its action by the mode byte
 * fixed at construction: 0 shares the open file, 1 prints the viewer's WebView, and any other
 * value opens the reading-options dialog. Every branch first checks that the activity's UI is
 * still alive, and the print and options branches also wait for viewerReady.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.officereader.executors.PrintWebViewExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

public final class DjvuClickListener implements View.OnClickListener {
    public final byte mode;
    public final ViewDjvuActivity activity;

    public DjvuClickListener(ViewDjvuActivity activity, byte mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Any mode other than 0 or 1, for example 2 or -1, falls to the default branch.
        switch (mode) {
            case 0:
                if (!activity.isUiAlive()) {
                    return;
                }
                ShareItemExecutor.newInstance(activity, activity.filePath).execute();
                return;
            case 1:
                if (!activity.isUiAlive()) {
                    return;
                }
                if (!activity.viewerReady) {
                    return;
                }
                PrintWebViewExecutor.newInstance(activity.primaryBaseActivity, activity.binding.webView, activity.filePath).execute();
                return;
            default:
                if (!activity.isUiAlive()) {
                    return;
                }
                if (!activity.viewerReady) {
                    return;
                }
                // The tag lookup stops a second tap from stacking another options dialog while one
                // is already shown.
                if (activity.getSupportFragmentManager().findFragmentByTag("djvu_reading_options") != null) {
                    return;
                }
                // Any text selection is cleared before the dialog opens.
                activity.selectionController.clear();
                // Font size 14 and line height 1.7 are fixed values here, and the last two flags
                // are passed as false.
                MarkdownReadingDialogFragment.newInstance(14,
                                1.7F, activity.rememberService.isDarkMode(activity.filePath),
                                activity.optionService.isScreenAlwaysOn(activity.filePath), false, false)
                        .showNow(activity.getSupportFragmentManager(), "djvu_reading_options");
        }
    }
}
