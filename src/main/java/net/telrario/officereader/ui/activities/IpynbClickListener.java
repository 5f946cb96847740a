/*
 * Dispatches clicks on the notebook viewer's controls according to the action byte given at
 * construction: 0 opens the reading-settings dialog, 1 shares the file, and any other value prints
 * the WebView. Each branch first checks the activity's readiness and returns silently when the
 * activity is not usable.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.officereader.executors.PrintWebViewExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

public final class IpynbClickListener implements View.OnClickListener {

    public final byte action;

    public final ViewIpynbActivity activity;

    public IpynbClickListener(ViewIpynbActivity activity, byte action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                // The fragment-tag lookup stops a second settings dialog from being added while
                // one with the same tag is already attached, for example on a quick double tap.
                if (!activity.canUseReadingDisplayOptions()
                        || !activity.isViewerReady()
                        || !activity.footerEnabled
                        || activity.getSupportFragmentManager()
                                .findFragmentByTag("markdown_reading_settings")
                                != null) {
                    return;
                }

                // The dialog is seeded with the current font size, line height and the per-file
                // dark-mode and screen-always-on values. showNow commits at once, so the tag check
                // above finds the dialog on the next click.
                MarkdownReadingDialogFragment.newInstance(
                                activity.readingPreferences.getFontSize(),
                                activity.readingPreferences.getLineHeight(),
                                activity.rememberService.isDarkMode(activity.filePath),
                                activity.optionService.isScreenAlwaysOn(activity.filePath))
                        .showNow(
                                activity.getSupportFragmentManager(),
                                "markdown_reading_settings");
                return;
            case 1:
                if (!activity.isViewerReady()) {
                    return;
                }

                ShareItemExecutor.newInstance(activity, activity.filePath).execute();
                return;
            // Printing also requires the footer to be enabled, while sharing needs only a ready
            // viewer.
            default:
                if (!activity.isViewerReady() || !activity.footerEnabled) {
                    return;
                }

                PrintWebViewExecutor.newInstance(
                                activity.primaryBaseActivity,
                                activity.binding.webView,
                                activity.filePath)
                        .execute();
        }
    }
}
