/*
 * Every action first needs isViewerReady. Printing also needs readingOptionsReady, and the
 * settings dialog needs both of these plus canUseReadingDisplayOptions. Printing works from the
 * activity's WebView binding. The settings dialog is seeded with the current font size and line
 * height and with the per-file dark-mode and keep-screen-on flags.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.officereader.executors.PrintWebViewExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

/**
 * Toolbar actions of the PGN viewer: share, print and reading settings,
 * selected by {@code kind}.
 */
public final class PgnToolbarClickListener implements View.OnClickListener {

    public final byte kind;
    public final ViewPgnActivity activity;

    public PgnToolbarClickListener(ViewPgnActivity activity, byte selector) {
        this.kind = selector;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The kind is fixed at construction; values other than 0 and 1 all open the reading
        // settings.
        switch (kind) {
        case 0: {
            var hv = activity;
            if (hv.isViewerReady()) {
                ShareItemExecutor.newInstance(hv, hv.filePath).execute();
            }
            break;
        }
        case 1: {
            var hv = activity;
            if (hv.isViewerReady() && hv.readingOptionsReady) {
                PrintWebViewExecutor.newInstance(hv.primaryBaseActivity, hv.binding.webView,
                        hv.filePath).execute();
            }
            break;
        }
        default: {
            var hv = activity;
            if (!hv.canUseReadingDisplayOptions() || !hv.isViewerReady() || !hv.readingOptionsReady) {
                return;
            }
            // The viewers use the same tag, so an attached settings dialog blocks a second copy.
            if (hv.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings") != null) {
                return;
            }
            MarkdownReadingDialogFragment.newInstance(hv.readingPreferences.getFontSize(),
                    hv.readingPreferences.getLineHeight(),
                    hv.rememberService.isDarkMode(hv.filePath),
                    hv.optionService.isScreenAlwaysOn(hv.filePath))
                    .showNow(hv.getSupportFragmentManager(), "markdown_reading_settings");
            break;
        }
        }
    }
}
