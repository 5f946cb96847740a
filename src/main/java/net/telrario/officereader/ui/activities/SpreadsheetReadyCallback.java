/*
 * Receives the result of a JavaScript evaluation in the spreadsheet viewer. If the result is the
 * string "true", it moves the activity into its ready state: it cancels the load timeout, hides
 * the loading view, refreshes the cell preview and any open cell-contents dialog, updates the
 * bottom buttons and menu, and records the file as recent. Any other result shows a load error.
 */
package net.telrario.officereader.ui.activities;

import android.webkit.ValueCallback;

import androidx.fragment.app.Fragment;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.AddRecentItemExecutor;
import net.telrario.officereader.ui.fragments.dialogs.CellContentDialogFragment;

/**
 * Marks the spreadsheet WebView as ready once the page reports successful initialization.
 */
public final class SpreadsheetReadyCallback implements ValueCallback {

    public final ViewOdsActivity activity;

    public SpreadsheetReadyCallback(ViewOdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(Object value) {
        // Javascript returns a JSON-style boolean string for the callback result.
        String editorInitialized = (String) value;
        // A result that arrives after the activity is no longer active, or after a failure was
        // already reported, is ignored, so a late answer cannot override an error.
        if (!activity.isActive() || activity.loadFailed) {
            return;
        }
        if (!"true".equals(editorInitialized)) {
            activity.showLoadError(R.string.err_msg_load_file);
            return;
        }
        // The timeout is removed before documentReady is set, so loadTimeoutTask cannot report a
        // failure once the document is ready.
        activity.mainHandler.removeCallbacks(activity.loadTimeoutTask);
        activity.documentReady = true;
        activity.showLoadingView(false);
        activity.updateCellPreview();
        // The dialog is looked up by tag, so an open cell-contents dialog shows the loaded data;
        // instanceof also covers a missing fragment.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("spreadsheet_cell_contents");
        if (fragment instanceof CellContentDialogFragment) {
            ((CellContentDialogFragment) fragment).refreshContent();
        }
        activity.updateBottomButtons();
        activity.invalidateOptionsMenu();
        new AddRecentItemExecutor(activity, activity.filePath).execute();

    }
}
