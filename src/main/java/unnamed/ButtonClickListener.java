// JTD viewer footer buttons: 0 pages sheet, 1 convert, 2 file details.
package unnamed;

import android.view.View;

import net.telrario.officereader.ui.activities.ViewJtdActivity;

public final class ButtonClickListener implements View.OnClickListener {
    public final ViewJtdActivity activity;
    public final byte kind;

    public ButtonClickListener(ViewJtdActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            activity.showPagesDialog();
        } else if (kind == 1) {
            activity.showConvertDialog();
        } else {
            activity.showFileDetails();
        }
    }
}
