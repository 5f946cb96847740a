/*
 * Layout-change listener that calls updateChrome on the given EditOfficeActivity each time the
 * view's layout changes. The kind byte picks the action, but every value takes the same branch,
 * and the old and new bounds are ignored.
 */
package unnamed;

import android.view.View;

import net.telrario.officereader.ui.activities.edit.EditOfficeActivity;

public final class OfficeLayoutListener implements View.OnLayoutChangeListener {
    public final byte kind;
    public final EditOfficeActivity activity;

    public OfficeLayoutListener(EditOfficeActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onLayoutChange(View view, int l, int t, int r, int b,
                                     int oL, int oT, int oR, int oB) {
        switch (kind) {
            case 0:
            default:
                activity.updateChrome();
                return;
        }
    }
}
