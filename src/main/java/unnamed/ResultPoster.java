/* Reports on the UI thread how a background copy to a picked document ended: kind 7 the legacy Word repair copy, kind 8 the ODS PDF export. */
package unnamed;

import android.app.Activity;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewLegacyWordRecoveryActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;

public final class ResultPoster implements Runnable {
    public final Activity activity;
    public final boolean copied;
    public final byte kind;

    public ResultPoster(Activity activity, boolean copied, byte kind) {
        this.activity = activity;
        this.copied = copied;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 7) {
            ViewLegacyWordRecoveryActivity recovery = (ViewLegacyWordRecoveryActivity) activity;
            recovery.setSaving(false);
            if (!copied && !recovery.isFinishing() && !recovery.isDestroyed()) {
                ToastHelper.showToast(recovery, R.string.legacy_word_repair_save_failed);
            }
            return;
        }
        ViewOdsActivity ods = (ViewOdsActivity) activity;
        // The export has ended either way, so convert and print become available again.
        ods.exportInProgress = false;
        if (!ods.isActive()) {
            return;
        }
        ods.updateBottomButtons();
        if (!copied) {
            ToastHelper.showToast(ods, R.string.msg_convert_file_err);
        }
    }
}
