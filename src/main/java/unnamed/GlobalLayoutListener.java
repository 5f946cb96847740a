package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import net.telrario.officereader.ui.selection.FileSelectionController;
import net.telrario.officereader.ui.tablet.TabletDocumentPreviewController;

// Layout passes: for the selection controller it re-checks the tablet panel; for the tablet preview it
// re-fits the action rows when the container's width changes.
public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final byte kind;
    public final Object target;
    public final View container;
    public int lastWidth = -1;

    public GlobalLayoutListener(byte kind, FileSelectionController controller) {
        this.kind = kind;
        this.target = controller;
        this.container = null;
    }

    public GlobalLayoutListener(TabletDocumentPreviewController controller, View container) {
        this.kind = 1;
        this.target = controller;
        this.container = container;
    }

    @Override
    public void onGlobalLayout() {
        if (kind == 0) {
            ((FileSelectionController) target).refreshIfSelecting();
            return;
        }
        int width = container.getWidth();
        if (width != lastWidth) {
            lastWidth = width;
            ((TabletDocumentPreviewController) target).updateActionLayout();
        }
    }
}
