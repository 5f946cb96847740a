package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import net.telrario.officereader.ui.HomeFileListView;

// Keeps the last rows of a home file list clear of the floating file action dock: the list's
// bottom padding grows by however far the dock reaches into it, plus the tile gap.
public final class ActionDockLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final byte kind;
    public final HomeFileListView list;

    public ActionDockLayoutListener(byte kind, HomeFileListView list) {
        this.kind = kind;
        this.list = list;
    }

    @Override
    public void onGlobalLayout() {
        View dock = list.fileActionDock;
        int padding = 0;
        if (dock != null && dock.getVisibility() == View.VISIBLE && dock.getHeight() > 0) {
            dock.getLocationInWindow(list.location);
            int dockTop = list.location[1];
            list.getLocationInWindow(list.location);
            int listBottom = list.location[1] + list.getHeight();
            padding = Math.max(0, listBottom - dockTop) + list.actionTileGap;
        }
        if (list.getPaddingBottom() != padding) {
            list.setClipToPadding(false);
            list.setPadding(list.getPaddingLeft(), list.getPaddingTop(), list.getPaddingRight(), padding);
        }
    }
}
