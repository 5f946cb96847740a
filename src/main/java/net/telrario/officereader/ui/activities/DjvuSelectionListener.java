/*
 * Reacts to DjvuSelectionController events. It keeps the activity's isTextSelected flag and the
 * selection toolbar in step, stops read-aloud when the selected range moves, and shows a toast
 * when the selection reaches its limit.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.impl.DjvuSelectionController;

import unnamed.ToastUtils;
import unnamed.TextAndVibrateUtil;

public final class DjvuSelectionListener implements DjvuSelectionController.Listener {
    public final ViewDjvuActivity activity;

    public DjvuSelectionListener(ViewDjvuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void changed(boolean selected, boolean animate) {
        activity.isTextSelected = selected;
        // Any running fade is cancelled first, so an animation still in flight cannot undo a hide
        // or an instant show.
        activity.binding.selectionToolbar.animate().cancel();
        if (!selected) {
            // On deselection, the speech status and the toolbar are both hidden at once, without
            // animation.
            activity.binding.selectionSpeechStatus.setVisibility(View.GONE);
            activity.binding.selectionToolbar.setVisibility(View.GONE);
            return;
        }
        activity.binding.selectionToolbar.setVisibility(View.VISIBLE);
        if (!animate) {
            activity.binding.selectionToolbar.setAlpha(1.0f);
            activity.binding.selectionToolbar.setTranslationY(0.0f);
            return;
        }
        // Animated show: a short vibration, then the toolbar starts transparent and 12dp below its
        // place (36px at density 3.0) and slides up over 200 ms.
        TextAndVibrateUtil.vibrate2(activity, 40L, 20);
        activity.binding.selectionToolbar.setAlpha(0.0f);
        activity.binding.selectionToolbar.setTranslationY(12.0f
                * activity.getResources().getDisplayMetrics().density);
        activity.binding.selectionToolbar.animate()
                .alpha(1.0f)
                .translationY(0.0f)
                .setDuration(200L)
                .start();
    }

    @Override
    public void rangeChanged() {
        // Any change to the selected range stops read-aloud, so speech does not carry on over a
        // range that has changed.
        activity.readAloudController.stop();
    }

    @Override
    public void limited() {
        ToastUtils.show(activity, R.string.xdw_selection_limited);
    }
}
