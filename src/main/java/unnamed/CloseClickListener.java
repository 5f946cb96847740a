/*
 * Dismisses the conversion dialog on click, then runs the pending action held in a shared one-slot
 * array, and finally drops the owner's reference if it still points at this dialog.
 */
package unnamed;

import android.view.View;

import net.telrario.officereader.converters.OpenConvertedDocDialog;

// The close button of the conversion-complete sheet: dismisses it and runs its pending dismiss action.
public final class CloseClickListener implements View.OnClickListener {
    public final OpenConvertedDocDialog owner;
    public final ConversionDialog dialog;
    public final Runnable[] dismissActionRef;
    public final byte kind;

    public CloseClickListener(OpenConvertedDocDialog owner, ConversionDialog dialog, Runnable[] dismissActionRef, byte kind) {
        this.owner = owner;
        this.dialog = dialog;
        this.dismissActionRef = dismissActionRef;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        Runnable action = dismissActionRef[0];
        // Emptying the slot before running means the action runs at most once, even if the button
        // is clicked again.
        dismissActionRef[0] = null;
        if (action != null) action.run();
        // The identity check leaves alone any newer dialog the owner has since opened.
        if (owner.dialog == dialog) owner.dialog = null;
    }
}
