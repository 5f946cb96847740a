/*
 * Dialog click listener in which kind selects one of three actions on an untyped target and
 * argument. Kind 0 stores the chosen float as the activity's primary or secondary value, refreshes
 * the activity and dismisses the dialog. Kind 1 and every other kind pass fixed messages, along
 * with the argument, to the target for handling.
 */
package unnamed;

import android.content.DialogInterface;

import net.telrario.officereader.ui.activities.edit.EditPdfActivity;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final Object target;

    public final Object argument;

    public final byte kind;

    public DialogChoiceListener(Object target, Object argument, byte kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(kind){
            case 0:
            {
                EditPdfValueTarget valueTarget = (EditPdfValueTarget) this.target;
                float[] choices = (float[]) this.argument;
                String EXTRA_PASSWORD = EditPdfActivity.EXTRA_PASSWORD;
                // which must be a valid index into choices. For example, choices {0.5, 1, 2} with
                // which 2 store 2.
                float choice = choices[which];
                    switch (valueTarget.kind){
                        case 0: {
                            EditPdfActivity activity = valueTarget.activity;
                            activity.primaryValue = choice;
                            activity.onValuesChanged();
                            break;
                        }

                        default: {
                            EditPdfActivity activity = valueTarget.activity;
                            activity.secondaryValue = choice;
                            activity.onValuesChanged();
                            break;
                        }
                    }
                // Only this branch dismisses the dialog itself.
                dialog.dismiss();
                return;
            }
            case 1:
            {
                ((dramerex.z22) this.target).a("User canceled the download.", (dramerex.d61) this.argument, false);
                return;
            }
            default:
            {
                // Any kind other than 0 and 1 runs this branch, which starts an asynchronous
                // launch with the owner, the request and the denial message.
                dramerex.z02 owner = (dramerex.z02) this.target;
                dramerex.d61 request = (dramerex.d61) this.argument;
                AsyncLauncher.launch(owner.d, null, null,
                        new dramerex.d3(owner, request, "Operation denied by user.", null, (byte) 28), 3);
            }
        }
    }
}
