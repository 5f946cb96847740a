/*
 * A click handler for the unsaved-changes bottom sheet: each click hands the activity, the sheet,
 * the saved flag and the proceed action unchanged to MarkdownUnsavedChangesDialog.dismissIfActive,
 * which does all the work; the listener itself keeps no state beyond these references.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.ui.MarkdownUnsavedChangesDialog;

/**
 * Dismisses the unsaved-changes dialog through dismissIfActive. Every kind passes the same arguments,
 * so kind does not change what a click does.
 */
public final class ChoiceClickListener implements View.OnClickListener {
    public final byte kind;
    public final AppCompatActivity activity;
    public final BottomSheetDialog state;
    /**
     * Shared flag passed through as given; this class neither reads nor sets it.
     */
    public final AtomicBoolean saved;
    public final Runnable onProceed;
    /**
     * Only stores the references, with no null checks, so a null argument reaches dismissIfActive
     * at click time, not here.
     */
    public ChoiceClickListener(AppCompatActivity activity, BottomSheetDialog state, AtomicBoolean saved, Runnable onProceed, byte kind) {
        this.kind = kind;
        this.activity = activity;
        this.state = state;
        this.saved = saved;
        this.onProceed = onProceed;
    }
    @Override
    public final void onClick(View view) {
        // Values other than 0 and 1 land in default, so a kind-specific action needs only its own
        // branch changed.
        switch (kind) {
            case 0:
                MarkdownUnsavedChangesDialog.dismissIfActive(activity, state, saved, onProceed);
                break;
            case 1:
                MarkdownUnsavedChangesDialog.dismissIfActive(activity, state, saved, onProceed);
                break;
            default:
                MarkdownUnsavedChangesDialog.dismissIfActive(activity, state, saved, onProceed);
                break;
        }
    }
}
