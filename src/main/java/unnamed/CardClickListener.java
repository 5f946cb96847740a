package unnamed;

import android.app.Dialog;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import net.telrario.officereader.ui.XsvEncodingDialog;
import net.telrario.officereader.ui.listeners.ReadingNightModeHost;

/**
 * The close button of the CSV/TSV encoding dialog (kind 3): closes it once, then runs its dismissed action.
 * Kind 2 is the reading-theme row's button: while its dialog is live it switches the host between
 * following the app's theme and a theme set by hand, then runs the row's rebind.
 */
public final class CardClickListener implements View.OnClickListener {
    public final HostActivity activity;
    public final Dialog dialog;
    public final AtomicBoolean handled;
    public final Runnable action;
    public final byte kind;
    public final View row;
    public final BooleanSupplier dialogLive;
    public final ReadingNightModeHost host;

    public CardClickListener(HostActivity activity, Dialog dialog, AtomicBoolean handled, Runnable action, byte kind) {
        this.activity = activity;
        this.dialog = dialog;
        this.handled = handled;
        this.action = action;
        this.kind = kind;
        this.row = null;
        this.dialogLive = null;
        this.host = null;
    }

    public CardClickListener(View row, BooleanSupplier dialogLive, ReadingNightModeHost host,
                             Runnable onRebind, byte kind) {
        this.activity = null;
        this.dialog = null;
        this.handled = null;
        this.action = onRebind;
        this.kind = kind;
        this.row = row;
        this.dialogLive = dialogLive;
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        if (kind == 2) {
            if (dialogLive.getAsBoolean()) {
                host.setReadingThemeFollowingApp(!host.isReadingThemeFollowingApp());
                action.run();
            }
            return;
        }
        if (XsvEncodingDialog.isActivityAlive(activity) && dialog.isShowing() && handled.compareAndSet(false, true)) {
            dialog.dismiss();
            if (action != null) action.run();
        }
    }
}
