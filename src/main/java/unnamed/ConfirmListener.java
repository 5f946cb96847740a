package unnamed;

import android.content.DialogInterface;

import net.telrario.officereader.ui.activities.edit.EditLargeTextActivity;

// The large-text editor's error dialog button: closes the editor when the error is fatal.
public final class ConfirmListener implements DialogInterface.OnClickListener {
    public final EditLargeTextActivity activity;
    public final boolean finishOnConfirm;
    public final byte kind;

    public ConfirmListener(EditLargeTextActivity activity, boolean finishOnConfirm, byte kind) {
        this.activity = activity;
        this.finishOnConfirm = finishOnConfirm;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (finishOnConfirm) activity.finish();
    }
}
