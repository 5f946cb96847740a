/* Results the office viewer receives: kind 0 whether another app took the document, kind 1 the footer's more-menu items to update. */
package unnamed;

import android.view.MenuItem;

import java.util.List;
import java.util.function.Consumer;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;

public final class ViewerResultCallback implements Consumer {
    public final ViewOfficeActivity activity;
    public final byte kind;

    public ViewerResultCallback(ViewOfficeActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void accept(Object value) {
        if (kind == 1) {
            activity.updateMoreMenuItems((List<MenuItem>) value);
            return;
        }
        if (!Boolean.TRUE.equals(value) && !activity.isFinishing() && !activity.isDestroyed()) {
            ToastHelper.showError(activity, R.string.err_no_apps_open_file);
        }
    }
}
