/*
 * Wraps one activity action code in a Runnable so it can be posted and run later; run switches on
 * the code and calls into the activity and its editor. Some codes chain: 2 and 9 show a message
 * whose follow-up is code 3, which finishes the activity, and 10 marks a save in progress and
 * queues code 1, which saves either as a copy or over the original.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.edit.EditOfficeActivity;
import net.telrario.officereader.utils.DialogUtils;

/**
 * Runs one of the edit activity's deferred actions, chosen by {@link #action}.
 */
public final class EditorAction implements Runnable
{
    /**
     * Selects the branch in run; any value outside 0 to 11 takes the default error path.
     */
    public final byte action;
    public final EditOfficeActivity activity;

    public EditorAction(EditOfficeActivity activity, byte action)
    {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run()
    {
        switch (action) {

            case 0:
                // Skipped once the activity is closed or finishing.
                if (!activity.closed && !activity.isFinishing()) {
                    activity.editor.onExcelRendererMemoryLoss();
                }
                break;

            case 1:
                activity.editor.refreshSaveMode();
                if (activity.editor.isCopyOnly()) {
                    activity.saveAsCopy();
                } else {
                    activity.editor.saveOriginal();
                }
                break;

            case 2:
                activity.showMessage(R.string.html_edit_webview_update, new EditorAction(activity, (byte) 3));
                break;

            case 3:
                activity.finish();
                break;

            case 4:
                activity.refreshState();
                break;

            case 5:
                activity.updateUi();
                break;

            case 6:
                if (!activity.closed && activity.editor.canRequestOriginalWritePermission()) {
                    activity.editor.persist();
                    // Any dialog that is already open is dismissed before the new one replaces it
                    // in activeDialog.
                    Dialog dialog = activity.activeDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    MessageDialogBuilder builder = new MessageDialogBuilder(activity, R.style.AppMessageDialogTheme);
                    builder.setTitle(R.string.office_edit_select_original_title);
                    builder.setMessage(R.string.office_edit_select_original_message);
                    // Confirming runs the click action with code 6; cancelling has no listener.
                    builder.setPositiveButton(R.string.office_edit_select_original_action, new EditorClickAction(activity, (byte) 6));
                    builder.setNegativeButton(R.string.lbl_cancel, null);
                    DialogUtils.showGuarded(activity.activeDialog = builder.create());
                }
                break;

            case 7:
                activity.saveAsCopy();
                break;

            case 8:
                if (activity.isActive() && !activity.loaded
                        && (activity.editor.isSheetLoading() || activity.editor.isReady())) {
                    activity.binding.codeEditorLoading.setVisibility(View.VISIBLE);
                }
                break;

            case 9:
                activity.showMessage(R.string.err_msg_open_failed, new EditorAction(activity, (byte) 3));
                break;

            case 10:
                activity.editor.refreshSaveMode();
                // saving is set before code 1 is queued; code 11 and the default branch clear it
                // again.
                activity.saving = true;
                activity.runPending(new EditorAction(activity, (byte) 1));
                break;

            case 11:
                activity.saving = false;
                break;

            default:
                // Error path: clears the retry count, pending content, saving flag and progress,
                // then shows the message with no follow-up action.
                activity.retryCount = 0;
                activity.pendingContent = null;
                activity.saving = false;
                activity.clearProgress();
                activity.showMessage(R.string.md_edit_rich_error, null);
                break;
        }
    }
}
