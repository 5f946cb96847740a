/*
 * Each time the app bar's vertical offset changes, this reschedules the file selection
 * controller's pending layout runnable on the coordinator. A repeated offset is ignored.
 */
package unnamed;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import net.telrario.officereader.ui.selection.FileSelectionController;

// Re-pads the list when the app bar scrolls, since the content's bottom moves with it.
public final class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    public final FileSelectionController controller;
    public final CoordinatorLayout coordinator;
    /**
     * App bar offsets are zero or negative, so this starting sentinel makes the first callback
     * always count as a change.
     */
    public int lastOffset = Integer.MIN_VALUE;

    public AppBarOffsetListener(FileSelectionController controller, CoordinatorLayout coordinator) {
        this.controller = controller;
        this.coordinator = coordinator;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == lastOffset) {
            return;
        }
        lastOffset = verticalOffset;
        // Removing before posting keeps at most one pending run, so many scroll frames before the
        // next loop pass lead to a single layout.
        coordinator.removeCallbacks(controller.pendingLayoutRunnable);
        coordinator.post(controller.pendingLayoutRunnable);
    }
}
