/*
 * Dispatches the HTML viewer's bottom-bar taps by kind once the activity reports it is ready. The
 * settings dialog is built from the file's saved reading preferences, and share and print go to
 * executors bound to the current file path.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.officereader.executors.PrintWebViewExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

// The HTML viewer's bottom buttons: kind 0 reading settings, 1 share, 2 print.
public final class BottomBarClickListener implements View.OnClickListener {
    public final ViewHtmlActivity activity;
    public final byte kind;

    public BottomBarClickListener(ViewHtmlActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (!activity.isActivityReady()) return;
        // Any kind other than 0 or 1 falls to default and prints the WebView.
        switch (kind) {
            case 0:
                // The tag lookup stops a second tap from stacking another settings dialog while
                // one is open. The same tag is passed to showNow below.
                if (!activity.canUseReadingDisplayOptions()
                        || activity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings") != null) return;
                // showNow commits the fragment at once, so the very next tap already finds the
                // tag.
                MarkdownReadingDialogFragment.newInstance(activity.readingPreferences.getFontSize(),
                        activity.readingPreferences.getLineHeight(), activity.rememberService.isDarkMode(activity.filePath),
                        activity.optionService.isScreenAlwaysOn(activity.filePath))
                        .showNow(activity.getSupportFragmentManager(), "markdown_reading_settings");
                return;
            case 1:
                ShareItemExecutor.newInstance(activity, activity.filePath).execute();
                return;
            default:
                PrintWebViewExecutor.newInstance(activity, activity.binding.webView, activity.filePath).execute();
        }
    }
}
