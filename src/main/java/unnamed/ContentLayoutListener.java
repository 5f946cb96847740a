package unnamed;

import android.view.View;

import net.telrario.officereader.ui.activities.ViewOfficeActivity;

/**
 * Watches the office viewer's content frame. When its size changes (rotation, window resize,
 * chrome shown or hidden) the selection toolbar is re-anchored, the footer refreshed and a pending
 * editor page restore is scheduled again for the new geometry. A layout pass that keeps the size
 * does nothing. The kind byte is kept for the caller's signature; only one kind exists.
 */
public final class ContentLayoutListener implements View.OnLayoutChangeListener {
    private final byte kind;
    private final ViewOfficeActivity activity;

    public ContentLayoutListener(byte kind, ViewOfficeActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.updateCellPreviewPlacement();
        activity.scheduleFooterUpdate();
        activity.schedulePageScrollPosition();
    }
}
