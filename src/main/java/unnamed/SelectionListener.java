// The XDW viewer's text selection: shows or hides the selection toolbar, stops speech when the range changes.
package unnamed;

import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewXdwActivity;
import net.telrario.officereader.ui.activities.impl.XdwSelectionController;

/**
 * Reacts to the XDW selection controller's three callbacks: a selection shown or cleared, a range
 * change, and a selection limit reached.
 */
public final class SelectionListener implements XdwSelectionController.Listener {
    public final ViewXdwActivity activity;

    public SelectionListener(ViewXdwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void changed(boolean hasSelection, boolean userSelectionChanged) {
        View toolbar = activity.binding.selectionToolbar;
        // Cancels any running slide-in first, so its end values cannot overwrite a hide or a snap
        // to full opacity.
        toolbar.animate().cancel();
        if (!hasSelection) {
            activity.binding.selectionSpeechStatus.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
            return;
        }
        toolbar.setVisibility(View.VISIBLE);
        // A selection change the user did not make shows the toolbar fully opaque in place, with
        // no vibration or animation.
        if (!userSelectionChanged) {
            toolbar.setAlpha(1f);
            toolbar.setTranslationY(0f);
            return;
        }
        TextAndVibrateUtil.vibrate2(activity, 40L, 20);
        toolbar.setAlpha(0f);
        // Slides up 12 dp over 200 ms.
        toolbar.setTranslationY(12f * activity.getResources().getDisplayMetrics().density);
        // With a display density of 2.0 the toolbar starts 24 px lower and transparent, then
        // animates to 0 px and full alpha.
        toolbar.animate().alpha(1f).translationY(0f).setDuration(200L).start();
    }

    @Override
    public void rangeChanged() {
        // Read-aloud is stopped on any range change, so speech does not go on over the old range.
        activity.readAloudController.stop();
    }

    @Override
    public void limited() {
        ToastUtils.show(activity, R.string.xdw_selection_limited);
    }
}
