/* A dialog's confirm button: 0 hands the checked conversion format on once, 1 opens the all-files settings. */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;

import java.util.function.IntConsumer;

import net.telrario.officereader.ui.StorageAccessDialog;

public final class ConfirmClickListener implements View.OnClickListener {
    public final byte kind;
    public final boolean[] emitted;
    public final boolean[] done;
    public final Dialog dialog;
    public final Object activity;
    public final Object view;
    public final Object extra;
    public final Object restore;
    public final Object action;

    /** kind 0: convert format dialog. */
    public ConfirmClickListener(boolean[] emitted, Dialog dialog, Object activity, RadioGroup formatGroup,
                                String[] offerTexts, Runnable restoreOrientation, IntConsumer onSelected, byte kind) {
        this(emitted, null, dialog, activity, formatGroup, offerTexts, restoreOrientation, onSelected, kind);
    }

    /** kind 1: storage access dialog. */
    public ConfirmClickListener(boolean[] pendingStart, boolean[] done, Dialog dialog, Object activity,
                                View settings, View error, StorageAccessDialog.OpenSettings action, byte kind) {
        this(pendingStart, done, dialog, activity, settings, error, null, action, kind);
    }

    private ConfirmClickListener(boolean[] emitted, boolean[] done, Dialog dialog, Object activity, Object view,
                                 Object extra, Object restore, Object action, byte kind) {
        this.kind = kind;
        this.emitted = emitted;
        this.done = done;
        this.dialog = dialog;
        this.activity = activity;
        this.view = view;
        this.extra = extra;
        this.restore = restore;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        if (kind == 0) {
            RadioGroup group = (RadioGroup) view;
            int index = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
            if (emitted[0] || index < 0 || index >= ((String[]) extra).length) return;
            emitted[0] = true;
            StorageAccessDialog.dismissQuietly(dialog);
            if (restore != null) ((Runnable) restore).run();
            ((IntConsumer) action).accept(index);
            return;
        }
        // The first flag is set once the dialog is gone, done once it was closed; on return from the
        // settings screen the activity closes the dialog itself.
        if (emitted[0] || done[0]) return;
        ((View) extra).setVisibility(((StorageAccessDialog.OpenSettings) action).open() ? View.GONE : View.VISIBLE);
    }
}
