/*
 * Office editor screen actions: kind 3 reports the editor unavailable when the WebView cannot carry the page's
 * messages; from the unsaved-changes prompt, kind 11 saves into the original and kind 12 saves a copy, closing the
 * screen once the save has gone through.
 */
package unnamed;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.edit.EditOfficeActivity;

public final class ActivityActionRunnable implements Runnable {
    public final EditOfficeActivity activity;
    public final byte kind;

    public ActivityActionRunnable(EditOfficeActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        EditOfficeActivity a = activity;
        if (a.isFinishing() || a.destroyed) return;
        switch (kind) {
            case 3:
                a.showErrorDialog(R.string.office_edit_unavailable, a::finish);
                break;
            case 11:
                a.exitAfterSave = true;
                if (a.viewModel.isCopyOnly()) a.launchSaveCopy();
                else a.viewModel.saveOriginal();
                break;
            default:
                a.exitAfterSave = true;
                a.launchSaveCopy();
                break;
        }
    }
}
