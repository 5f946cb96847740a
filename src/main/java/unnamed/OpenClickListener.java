/*
 * Starts the owner's intent at most once per tap. If the start throws, it re-enables the button
 * and shows and announces an error so the user can retry. If it succeeds, it dismisses the dialog
 * and runs the stored dismiss action. The one-element arrays are passed in by reference, so the
 * waiting flag and the dismiss action are shared with the code that built this listener.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import net.telrario.officereader.R;
import net.telrario.officereader.converters.OpenConvertedDocDialog;

// The open button of the conversion-complete sheet: starts the viewer intent for the converted file.
public final class OpenClickListener implements View.OnClickListener {
    public final OpenConvertedDocDialog owner;
    /**
     * Element 0 is true while a start is in progress, and it blocks repeat taps.
     */
    public final boolean[] waitingForReturn;
    public final ConversionDialog dialog;
    public final Activity activity;
    public final View openButton;
    public final TextView errorView;
    public final Runnable[] dismissActionRef;
    /**
     * Holder of a one-shot action that runs after a successful open.
     */
    public final View contentView;

    public OpenClickListener(OpenConvertedDocDialog owner, boolean[] waitingForReturn, ConversionDialog dialog, Activity activity,
                             View openButton, TextView errorView, Runnable[] dismissActionRef, View contentView) {
        this.owner = owner;
        this.waitingForReturn = waitingForReturn;
        this.dialog = dialog;
        this.activity = activity;
        this.openButton = openButton;
        this.errorView = errorView;
        this.dismissActionRef = dismissActionRef;
        this.contentView = contentView;
    }

    @Override
    public void onClick(View view) {
        // A second tap while the viewer is starting does nothing.
        if (waitingForReturn[0]) return;
        waitingForReturn[0] = true;
        openButton.setEnabled(false);
        errorView.setVisibility(View.GONE);
        try {
            activity.startActivity(owner.intent);
        } catch (RuntimeException e) {
            // A failed start undoes the waiting state, so another tap can retry.
            waitingForReturn[0] = false;
            openButton.setEnabled(true);
            errorView.setText(R.string.conversion_complete_open_failed);
            errorView.setVisibility(View.VISIBLE);
            // The error is announced so screen-reader users learn of it as soon as it appears.
            contentView.announceForAccessibility(errorView.getText());
            return;
        }
        dialog.dismiss();
        // The holder is cleared before the action runs, so the action cannot run a second time.
        Runnable action = dismissActionRef[0];
        dismissActionRef[0] = null;
        if (action != null) action.run();
    }
}
