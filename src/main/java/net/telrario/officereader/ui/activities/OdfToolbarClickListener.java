/*
 * Serves three ODF viewer toolbar buttons, chosen by the mode set at construction: 0 opens reading
 * settings, 1 shares, and any other value prints. Each action waits until the viewer accepts
 * interaction. The settings sheet and printing also need the reading options applied.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import net.telrario.officereader.executors.PrintWebViewExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

/** Click listener for the reading-settings, share and print actions of the
 *  ODF viewer ({@link ViewOdfActivity}); the {@code mode} byte selects the
 *  action. */
public final class OdfToolbarClickListener implements View.OnClickListener {

    public final byte mode;
    public final ViewOdfActivity activity;

    public OdfToolbarClickListener(ViewOdfActivity activity, byte mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                // Open the reading-settings sheet unless it is already shown.
                if (activity.canUseReadingDisplayOptions()
                        && activity.isReadyForInteraction()) {
                    if (!activity.readingOptionsApplied) break;
                    FragmentManager fm = activity.getSupportFragmentManager();
                    // showNow adds the fragment synchronously, so a second quick tap finds the tag
                    // and does not open a second sheet.
                    if (fm.findFragmentByTag("markdown_reading_settings") != null) break;
                    // Dark mode and screen-always-on are looked up by file path, so the sheet
                    // opens with this document's stored choices.
                    MarkdownReadingDialogFragment.newInstance(
                            14, 1.7F,
                            activity.rememberService.isDarkMode(activity.filePath),
                            activity.optionService.isScreenAlwaysOn(activity.filePath),
                            false, false)
                            .showNow(fm, "markdown_reading_settings");
                    break;
                }
                break;
            case 1:
                if (activity.isReadyForInteraction()) {
                    ShareItemExecutor.newInstance(activity, activity.filePath).execute();
                }
                break;
            default:
                // Print only once the reading options have been applied.
                if (activity.isReadyForInteraction()
                        && activity.readingOptionsApplied) {
                    // Printing renders the viewer's WebView through primaryBaseActivity, with the
                    // file path passed alongside.
                    PrintWebViewExecutor.newInstance(
                            activity.primaryBaseActivity,
                            activity.binding.webView,
                            activity.filePath)
                            .execute();
                }
        }
    }
}
