package unnamed;

import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.ui.MarkdownUnsavedChangesDialog;

/**
 * Dismisses the unsaved-changes dialog through dismissOnce. Every kind passes the same arguments,
 * so kind does not change what a click does.
 */
public final class UnsavedChangesClickListener implements View.OnClickListener {
    public final byte kind;
    public final AppActivity activity;
    public final UnsavedChangesState state;
    public final AtomicBoolean saved;
    public final Runnable onProceed;
    public UnsavedChangesClickListener(AppActivity activity, UnsavedChangesState state, AtomicBoolean saved, Runnable onProceed, byte kind) {
        this.kind = kind;
        this.activity = activity;
        this.state = state;
        this.saved = saved;
        this.onProceed = onProceed;
    }
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                MarkdownUnsavedChangesDialog.dismissOnce(activity, state, saved, onProceed);
                break;
            case 1:
                MarkdownUnsavedChangesDialog.dismissOnce(activity, state, saved, onProceed);
                break;
            default:
                MarkdownUnsavedChangesDialog.dismissOnce(activity, state, saved, onProceed);
                break;
        }
    }
}
