/*
 * Click handler for the MHTML viewer's toolbar actions, where kind chooses the action: 0 prints
 * the web view, 1 opens the reading settings sheet, 2 shares the file, and any other value opens
 * the convert dialog. Every action requires the activity to be interactable. Printing and
 * converting also need readingOptionsReady, and the settings sheet needs reading display options
 * to be available.
 */
package net.telrario.officereader.ui.activities;

import android.app.Dialog;
import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.PrintWebViewExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.ConvertFormatDialog;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

public final class MhtmlMenuClickListener implements View.OnClickListener {
    public final byte kind;
    public final ViewMhtmlActivity activity;

    public MhtmlMenuClickListener(ViewMhtmlActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        byte b = this.kind;
        ViewMhtmlActivity viewMhtmlActivity = this.activity;
        switch (b) {
            case 0:
                if (viewMhtmlActivity.isInteractable() && viewMhtmlActivity.readingOptionsReady) {
                    PrintWebViewExecutor.newInstance(viewMhtmlActivity.primaryBaseActivity, viewMhtmlActivity.binding.webView, viewMhtmlActivity.filePath).execute();
                    return;
                }
                return;
            case 1:
                // The tag lookup prevents a second settings sheet while one is already attached
                // under "markdown_reading_settings".
                if (viewMhtmlActivity.canUseReadingDisplayOptions() && viewMhtmlActivity.isInteractable() && viewMhtmlActivity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings") == null) {
                    // Line height is passed as a fixed 1.7 and the final flag as false. Dark mode
                    // and keep-screen-on are read per file path.
                    MarkdownReadingDialogFragment newInstance = MarkdownReadingDialogFragment.newInstance(viewMhtmlActivity.readingPreferences.getFontSize(), 1.7f, viewMhtmlActivity.rememberService.isDarkMode(viewMhtmlActivity.filePath), viewMhtmlActivity.optionService.isScreenAlwaysOn(viewMhtmlActivity.filePath), false);
                    newInstance.showNow(viewMhtmlActivity.getSupportFragmentManager(), "markdown_reading_settings");
                    return;
                }
                return;
            case 2:
                if (viewMhtmlActivity.isInteractable()) {
                    ShareItemExecutor.newInstance(viewMhtmlActivity, viewMhtmlActivity.filePath).execute();
                    return;
                }
                return;
            default:
                if (viewMhtmlActivity.isInteractable() && viewMhtmlActivity.readingOptionsReady) {
                    Dialog dialog = viewMhtmlActivity.activeDialog;
                    // A dialog that is still showing blocks a second one; a dismissed or
                    // never-created one does not.
                    if (dialog == null || !dialog.isShowing()) {
                        // When the option service asks for an ad, the feature dialog is shown
                        // instead and no conversion list appears.
                        if (viewMhtmlActivity.optionService.needToShowAd()) {
                            viewMhtmlActivity.showConvertFeatureNeedDialog();
                            return;
                        }
                        ConvertOptionSelectListener listener = new ConvertOptionSelectListener(viewMhtmlActivity, (byte) 11);
                        // The dialog is stored in activeDialog so the showing check sees it on the
                        // next click. Choices go to a ConvertOptionSelectListener of kind 11.
                        viewMhtmlActivity.activeDialog = ConvertFormatDialog.show(viewMhtmlActivity, viewMhtmlActivity.filePath, R.array.convert_mhtml_arrays, listener);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
