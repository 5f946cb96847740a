/*
 * Handles the string result of an orientation-change script in the HWP viewer. It acts only when
 * the captured load generation and action token still match the activity and the result is
 * anything other than "true". In that case, the requested orientation is written to the activity
 * state and to the remembered per-file setting, and the scroll handle is refreshed. Any open
 * view-options sheet is synced, and the open-failed toast is shown.
 */
package net.telrario.officereader.ui.activities;

import android.webkit.ValueCallback;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.ViewOptionMenus;

import unnamed.ActionSheetFragment;
import androidx.fragment.app.Fragment;
import unnamed.ToastHelper;

public final class HwpOrientationCallback implements ValueCallback {
    public final ViewHwpActivity activity;
    public final int generation;
    public final long viewToken;
    public final boolean vertical;

    public HwpOrientationCallback(ViewHwpActivity activity, int generation, long viewToken, boolean vertical) {
        this.activity = activity;
        this.generation = generation;
        this.viewToken = viewToken;
        this.vertical = vertical;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String result = (String) value;
        ViewHwpActivity hwp = activity;
        final int load = generation;
        final long token = viewToken;
        final boolean isVertical = vertical;
        ViewHwpActivity activity = hwp;
        // Results whose load generation or token no longer equal the activity's current load and
        // lastActionTime are discarded.
        if (activity.isCurrentLoad(load)
                && token == activity.lastActionTime
                && !"true".equals(result)) {
            // horizontalMode stores the inverse of the request: vertical true gives horizontalMode
            // false.
            activity.horizontalMode = !isVertical;
            activity.rememberService.setVerticalOrientation(activity.filePath, isVertical);
            activity.updateScrollHandle();
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("hwp_view_options");
            // The sheet is only touched when a fragment tagged "hwp_view_options" exists, is an
            // ActionSheetFragment and is added. The value passed, !horizontalMode, equals
            // isVertical.
            if (fragment instanceof ActionSheetFragment && ((ActionSheetFragment) fragment).isAdded()) {
                ViewOptionMenus.setOrientationValue(activity, (ActionSheetFragment) fragment, !activity.horizontalMode);
            }
            ToastHelper.show(activity, R.string.err_msg_open_failed);
        }
    }
}
