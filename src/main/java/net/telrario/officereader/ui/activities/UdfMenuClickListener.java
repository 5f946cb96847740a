/*
 * Click handler for the UDF viewer's toolbar actions, selected by kind: 0 opens the convert
 * dialog, 1 prints the web view, 2 opens the reading settings sheet, and any other value shares
 * the file. Every action is gated on isReadyForAction, and the settings sheet also needs reading
 * display options to be available.
 */
package net.telrario.officereader.ui.activities;

import android.app.Dialog;
import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.PrintWebViewExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.ConvertFormatDialog;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

public final class UdfMenuClickListener implements View.OnClickListener {
    public final byte kind;
    public final ViewUdfActivity activity;

    public UdfMenuClickListener(ViewUdfActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        byte b = this.kind;
        ViewUdfActivity viewUdfActivity = this.activity;
        switch (b) {
            case 0:
                if (viewUdfActivity.isReadyForAction()) {
                    Dialog dialog = viewUdfActivity.moreDialog;
                    // A new dialog opens only when moreDialog is missing or dismissed. When the
                    // option service asks for an ad, the feature dialog appears instead.
                    if (dialog == null || !dialog.isShowing()) {
                        if (viewUdfActivity.optionService.needToShowAd()) {
                            viewUdfActivity.showConvertFeatureNeedDialog();
                            return;
                        }
                        ConvertOptionSelectListener listener = new ConvertOptionSelectListener(viewUdfActivity, (byte) 16);
                        // The two target labels are fixed in code, PDF first and then DOCX. The
                        // dialog also shows a conversion note and the destination folder path with
                        // a trailing slash. Choices go to a ConvertOptionSelectListener of kind
                        // 16, and the dialog is kept in moreDialog for the showing check.
                        viewUdfActivity.moreDialog = ConvertFormatDialog.show(viewUdfActivity, viewUdfActivity.filePath, new CharSequence[]{"UDF \u2794 PDF", "UDF \u2794 DOCX"}, listener, viewUdfActivity.getString(R.string.udf_conversion_note), viewUdfActivity.conversionController.destinationDirectory().getPath() + "/");
                        return;
                    }
                    return;
                }
                return;
            case 1:
                if (viewUdfActivity.isReadyForAction()) {
                    PrintWebViewExecutor.newInstance(viewUdfActivity, viewUdfActivity.binding.webView, viewUdfActivity.filePath).execute();
                    return;
                }
                return;
            case 2:
                if (viewUdfActivity.isReadyForAction() && viewUdfActivity.canUseReadingDisplayOptions() && viewUdfActivity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings") == null) {
                    // Font size and line height come from the stored reading preferences and night
                    // mode from the activity. Keep-screen-on is read per file path.
                    MarkdownReadingDialogFragment newInstance = MarkdownReadingDialogFragment.newInstance(viewUdfActivity.readingPreferences.getFontSize(), viewUdfActivity.readingPreferences.getLineHeight(), viewUdfActivity.isReadingNightMode(), viewUdfActivity.optionService.isScreenAlwaysOn(viewUdfActivity.filePath));
                    newInstance.showNow(viewUdfActivity.getSupportFragmentManager(), "markdown_reading_settings");
                    return;
                }
                return;
            default:
                if (viewUdfActivity.isReadyForAction()) {
                    ShareItemExecutor.newInstance(viewUdfActivity, viewUdfActivity.filePath).execute();
                    return;
                }
                return;
        }
    }
}
