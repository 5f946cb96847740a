/*
 * Dismiss listener for EditPdfActivity whose behavior is picked by kind. Kind 0 only clears
 * isDialogShown. Any other kind discards the pending password, unless the activity is changing
 * configuration or the password was already submitted.
 */
package unnamed;

import android.content.DialogInterface;

import net.telrario.officereader.ui.activities.edit.EditPdfActivity;

public final class EditPdfDismissListener
        implements DialogInterface.OnDismissListener
{
    public final byte kind;

    public final EditPdfActivity activity;

    public EditPdfDismissListener(EditPdfActivity activity, byte kind)
    {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        byte currentKind = kind;
        EditPdfActivity editpdfactivity = activity;
        switch (currentKind)
        {
        case 0:
            editpdfactivity.isDialogShown = false;
            return;

        case 1:
            break;
        }
        // A dismiss caused by a configuration change, or one after submission, leaves
        // hasPendingPassword and pendingPassword as they were.
        if(editpdfactivity.isChangingConfigurations() || editpdfactivity.passwordSubmitted)
        {
            return;
        } else
        {
            editpdfactivity.hasPendingPassword = false;
            editpdfactivity.pendingPassword = "";
            return;
        }
    }
}
