/* A dialog's Cancel button: cancels the dialog, so its cancel and dismiss listeners run. */
package unnamed;

import android.app.Dialog;
import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final byte kind;

    public CancelClickListener(Dialog dialog, byte kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        dialog.cancel();
    }
}
