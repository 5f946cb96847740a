package unnamed;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.ui.MarkdownUnsavedChangesDialog;

/** One button of the unsaved-changes sheet (0 keep editing, 1 save, 2 discard): closes the sheet and runs its action once. */
public final class ChoiceClickListener implements View.OnClickListener {
    public final AppCompatActivity activity;
    public final BottomSheetDialog dialog;
    public final AtomicBoolean claimed;
    public final Runnable action;
    public final byte kind;

    public ChoiceClickListener(AppCompatActivity activity, BottomSheetDialog dialog, AtomicBoolean claimed, Runnable action, byte kind) {
        this.activity = activity;
        this.dialog = dialog;
        this.claimed = claimed;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        MarkdownUnsavedChangesDialog.dismissIfActive(activity, dialog, claimed, action);
    }
}
