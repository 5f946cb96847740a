/*
 * Once registered on a view tree, it calls the fragment's updateDialogPosition on every global
 * layout pass, so that call runs as often as layout does; kind is only stored.
 */
package unnamed;

import android.view.ViewTreeObserver;

import net.telrario.officereader.ui.fragments.SortOptionsDialogFragment;

// Re-places the sort sheet whenever the activity's layout changes (resize, insets).
public final class SheetLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final byte kind;
    public final SortOptionsDialogFragment fragment;

    public SheetLayoutListener(byte kind, SortOptionsDialogFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        fragment.updateDialogPosition();
    }
}
