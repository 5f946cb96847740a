/*
 * Handles two clicks in the XDW viewer, chosen by the action byte. Action 0 opens the reading
 * dialog fragment. Any other value clears the selection and shares the current file. Both act only
 * while the activity is interactive.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

public final class XdwClickListener implements View.OnClickListener {
    public final byte action;
    public final ViewXdwActivity viewXdwActivity;

    public XdwClickListener(ViewXdwActivity viewXdwActivity, byte action) {
        this.action = action;
        this.viewXdwActivity = viewXdwActivity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                // The reading dialog also needs a loaded document. The xdw_reading tag lookup
                // stops a second copy from opening, and other dialogs are dismissed before it is
                // shown.
                if (viewXdwActivity.isInteractive() && viewXdwActivity.documentReady
                        && viewXdwActivity.getSupportFragmentManager().findFragmentByTag("xdw_reading") == null) {
                    viewXdwActivity.dismissDialogs();
                    // Dark mode and screen-always-on come from this file path's stored settings;
                    // the last two flags are passed as false.
                    MarkdownReadingDialogFragment.newInstance(14, 1.7F,
                                    viewXdwActivity.rememberService.isDarkMode(viewXdwActivity.filePath),
                                    viewXdwActivity.optionService.isScreenAlwaysOn(viewXdwActivity.filePath),
                                    false, false)
                            .showNow(viewXdwActivity.getSupportFragmentManager(), "xdw_reading");
                }
                break;
            default:
                if (viewXdwActivity.isInteractive()) {
                    // The share always uses filePath, and any selection is cleared before it
                    // starts.
                    viewXdwActivity.selectionController.clear();
                    ShareItemExecutor.newInstance(viewXdwActivity, viewXdwActivity.filePath).execute();
                }
                break;
        }
    }
}
