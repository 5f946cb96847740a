package unnamed;

import android.app.Dialog;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.ui.XsvEncodingDialog;

/** The close button of the CSV/TSV encoding dialog (kind 3): closes it once, then runs its dismissed action. */
public final class CardClickListener implements View.OnClickListener {
    public final HostActivity activity;
    public final Dialog dialog;
    public final AtomicBoolean handled;
    public final Runnable action;
    public final byte kind;

    public CardClickListener(HostActivity activity, Dialog dialog, AtomicBoolean handled, Runnable action, byte kind) {
        this.activity = activity;
        this.dialog = dialog;
        this.handled = handled;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (XsvEncodingDialog.isActivityAlive(activity) && dialog.isShowing() && handled.compareAndSet(false, true)) {
            dialog.dismiss();
            if (action != null) action.run();
        }
    }
}
