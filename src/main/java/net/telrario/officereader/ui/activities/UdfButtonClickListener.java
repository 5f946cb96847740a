/*
 * Routes each footer tap to one action, chosen by the kind byte fixed at construction. Every path
 * first checks activity.isReadyForAction(), so nothing happens while the viewer is busy. The
 * convert choice checks readiness a second time inside the dialog callback, because the viewer's
 * state can change while the format list is open. Actions run through executors or a dialog
 * fragment, using the activity's filePath and WebView.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.PrintWebViewExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.ConvertFormatDialog;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

/**
 * The UDF viewer's footer buttons: 0 convert (PDF or DOCX), 1 print, 2 reading settings, 3 share.
 * Each waits until the viewer is ready for actions.
 */
public final class UdfButtonClickListener implements View.OnClickListener {
    public final ViewUdfActivity activity;
    public final byte kind;

    public UdfButtonClickListener(ViewUdfActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (!activity.isReadyForAction()) return;
        switch (kind) {
            case 0:
                ConvertFormatDialog.show(activity, activity.filePath, R.array.convert_udf_arrays, value -> {
                    // The dialog can outlive the ready state, so readiness is checked again when a
                    // format is picked. Value 0 converts the WebView content to PDF; any other
                    // value converts to DOCX.
                    if (!activity.isReadyForAction()) return;
                    if (value == 0) activity.conversionController.convertPdf(activity.filePath, activity.binding.webView);
                    else activity.conversionController.convertDocx(activity.filePath);
                });
                break;
            case 1:
                PrintWebViewExecutor.newInstance(activity.primaryBaseActivity, activity.binding.webView,
                        activity.filePath).execute();
                break;
            case 2:
                // The fragment tag works as a guard: a second tap while the settings dialog is
                // open does nothing. showNow adds the fragment synchronously, so the tag can be
                // found right away.
                if (activity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings") != null) break;
                MarkdownReadingDialogFragment.newInstance(activity.readingPreferences.getFontSize(),
                        activity.readingPreferences.getLineHeight(), activity.isReadingNightMode(),
                        activity.optionService.isScreenAlwaysOn(activity.filePath))
                        .showNow(activity.getSupportFragmentManager(), "markdown_reading_settings");
                break;
            // Kind 3 and any value other than 0 to 2 share the file.
            default:
                ShareItemExecutor.newInstance(activity, activity.filePath).execute();
                break;
        }
    }
}
