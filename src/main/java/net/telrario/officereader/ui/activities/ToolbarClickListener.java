/*
 * Click listener for the RTF viewer toolbar with three actions chosen by kind: 0 opens the
 * reading-settings dialog, 1 shares the file, and any other value prints the WebView. Every action
 * first requires isViewReady, and the dialog and print also need the ready flag, so clicks before
 * loading completes do nothing.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.officereader.executors.PrintWebViewExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

public final class ToolbarClickListener implements View.OnClickListener {
    public final byte kind;
    public final net.telrario.officereader.ui.activities.ViewRtfActivity activity;

    public ToolbarClickListener(ViewRtfActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                ViewRtfActivity c = activity;
                // The dialog opens only when reading options are usable and no fragment with its
                // tag exists, so repeated taps do not stack copies.
                if (!c.canUseReadingDisplayOptions() || !c.isViewReady() || !c.ready
                        || c.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings") != null)
                    return;
                // The dialog is seeded with this file's font size, line height, dark mode and
                // keep-screen-on values. showNow adds it synchronously, so the tag check above
                // finds it on the next click.
                MarkdownReadingDialogFragment.newInstance(c.readingPreferences.getFontSize(),
                        c.readingPreferences.getLineHeight(),
                        c.rememberService.isDarkMode(c.filePath),
                        c.optionService.isScreenAlwaysOn(c.filePath))
                        .showNow(c.getSupportFragmentManager(), "markdown_reading_settings");
                return;
            }
            case 1: {
                ViewRtfActivity c = activity;
                if (!c.isViewReady()) return;
                // Sharing needs only isViewReady, not the ready flag.
                ShareItemExecutor.newInstance(c, c.filePath).execute();
                return;
            }
            default: {
                ViewRtfActivity c = activity;
                if (!c.isViewReady() || !c.ready) return;
                PrintWebViewExecutor.newInstance(c.primaryBaseActivity, c.binding.webView, c.filePath).execute();
                return;
            }
        }
    }
}
