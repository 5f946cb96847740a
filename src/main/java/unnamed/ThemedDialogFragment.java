/*
 * Dialog fragment whose dialog is a DialogHandle built from the fragment's context and theme. Both
 * dismiss variants read the dialog's behavior and then pass dismissal to the superclass.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;

public class ThemedDialogFragment extends DismissibleDialogFragment
{
    @Override
    public void dismiss() {
        final Dialog dialog = this.getDialog();
        if (dialog instanceof DialogHandle && ((DialogHandle)dialog).getBehavior().isHideable()) {}
        super.dismiss();
    }
    
    @Override
    public void dismissAllowingStateLoss() {
        final Dialog dialog = this.getDialog();
        if (dialog instanceof DialogHandle && ((DialogHandle)dialog).getBehavior().isHideable()) {}
        super.dismissAllowingStateLoss();
    }
    
    @Override
    public Dialog onCreateDialog(final Bundle bundle) {
        // getTheme() supplies the style id, so subclasses change the dialog's look by overriding
        // it.
        return new DialogHandle(this.getContext(), this.getTheme());
    }
}
