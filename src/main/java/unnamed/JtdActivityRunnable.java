/*
 * A Runnable whose kind decides what happens to a ViewJtdActivity. Kind 0 finishes the activity.
 * Every other kind calls startLoading, so a wrong kind value starts a load instead of closing the
 * screen.
 */
package unnamed;

import java.util.Set;

import net.telrario.officereader.ui.activities.ViewJtdActivity;

public final class JtdActivityRunnable implements Runnable {

    public final byte kind;
    public final ViewJtdActivity activity;

    public JtdActivityRunnable(ViewJtdActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        ViewJtdActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.finish();
                break;
            default: {
                ViewJtdActivity u = activity;
                Set supportedAssets = ViewJtdActivity.ASSET_FILES;
                u.startLoading();
            }
        }
    }
}
