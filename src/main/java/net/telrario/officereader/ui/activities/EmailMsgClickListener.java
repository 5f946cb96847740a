/*
 * Performs the same three-way dispatch for the email message viewer: type 0 opens the reading
 * settings dialog, 1 shares the file, and anything else prints the web view. Readiness is judged
 * by isViewerReady rather than a screen check, and sharing carries an extra condition on
 * attachments.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import java.util.concurrent.ThreadPoolExecutor;

import net.telrario.officereader.executors.PrintWebViewExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

public final class EmailMsgClickListener implements View.OnClickListener {
    public final byte type;
    public final ViewEmailMsgActivity activity;

    public EmailMsgClickListener(ViewEmailMsgActivity activity, byte type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                ThreadPoolExecutor threadPoolExecutor = ViewEmailMsgActivity.backgroundExecutor;
                // Both the reading-options permission and viewer readiness must hold, or the tap
                // is ignored.
                if (!activity.canUseReadingDisplayOptions() || !activity.isViewerReady())
                    return;
                // An existing fragment with this tag means the dialog is already showing, so a
                // repeated tap does nothing.
                if (activity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings") != null)
                    return;
                MarkdownReadingDialogFragment.newInstance(activity.readingPreferences.getFontSize(),
                                activity.readingPreferences.getLineHeight(),
                                activity.rememberService.isDarkMode(activity.filePath),
                                activity.optionService.isScreenAlwaysOn(activity.filePath))
                        .showNow(activity.getSupportFragmentManager(), "markdown_reading_settings");
                break;
            case 1:
                threadPoolExecutor = ViewEmailMsgActivity.backgroundExecutor;
                // Sharing runs only when attachmentPath is an empty array; with one or more
                // attachment paths present the tap is ignored.
                if (activity.isViewerReady() && activity.attachmentPath.length == 0) {
                    ShareItemExecutor.newInstance(activity, activity.filePath).execute();
                }
                break;
            default:
                threadPoolExecutor = ViewEmailMsgActivity.backgroundExecutor;
                // Printing also needs displayOptionsReady, and the print executor receives the
                // primary activity and the message web view.
                if (activity.isViewerReady() && activity.displayOptionsReady) {
                    PrintWebViewExecutor.newInstance(activity.primaryBaseActivity, activity.binding.webView, activity.filePath).execute();
                }
        }
    }
}
