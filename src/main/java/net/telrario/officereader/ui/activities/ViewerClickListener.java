/*
 * Handles two click actions for the JTD viewer, chosen by the type byte given at construction.
 * Type 0 opens the reading-settings dialog, and any other value shares the file through
 * ShareItemExecutor. Both act only while the viewer is alive.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

/**
 * Click listener for the JTD viewer's reading settings and share actions.
 */
public final class ViewerClickListener implements View.OnClickListener {

    public final byte type;
    public final ViewJtdActivity activity;

    public ViewerClickListener(ViewJtdActivity activity, byte type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                ViewJtdActivity jtdActivity = activity;
                // The dialog opens only if the viewer is alive, reading display options can be
                // used, and no fragment with the same tag is already present, so repeated taps do
                // not stack dialogs.
                if (!jtdActivity.isViewerAlive() || !jtdActivity.canUseReadingDisplayOptions()
                        || jtdActivity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings") != null) {
                    return;
                }
                // Night mode and screen-always-on come from the activity's current state, and the
                // other arguments are fixed. showNow adds the fragment at once, so the tag check
                // above finds it on the next click.
                MarkdownReadingDialogFragment
                        .newInstance(
                                14,
                        1.7f,
                                jtdActivity.isReadingNightMode(),
                                jtdActivity.optionService.isScreenAlwaysOn(jtdActivity.filePath),
                                false,
                                false)
                        .showNow(jtdActivity.getSupportFragmentManager(), "markdown_reading_settings");
                break;
            default:
                if (activity.isViewerAlive()) {
                    // Sharing is skipped once the viewer is no longer alive.
                    ShareItemExecutor.newInstance(activity, activity.filePath).execute();
                }
                break;
        }
    }
}
