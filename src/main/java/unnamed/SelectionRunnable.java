// Hands a DjVu page's selected text, reported by the page bridge, to the selection controller on the UI thread.
package unnamed;

import net.telrario.officereader.ui.activities.ViewDjvuActivity;

public final class SelectionRunnable implements Runnable {
    public final ViewDjvuActivity.JSBridge bridge;
    public final int page;
    public final int pageCount;
    public final String text;
    public final int rectCount;
    public final boolean copyable;
    public final byte kind;

    public SelectionRunnable(ViewDjvuActivity.JSBridge bridge, int page, int pageCount, String text,
                             int rectCount, boolean copyable, byte kind) {
        this.bridge = bridge;
        this.page = page;
        this.pageCount = pageCount;
        this.text = text;
        this.rectCount = rectCount;
        this.copyable = copyable;
        this.kind = kind;
    }

    @Override
    public void run() {
        ViewDjvuActivity activity = bridge.activity;
        if (!activity.isCurrentLoad(bridge.token) || activity.selectionController == null) return;
        // A page whose text may not be copied counts as a limited result.
        activity.selectionController.result(activity.selectionController.generation, page, text,
                pageCount, !copyable || rectCount <= 0);
    }
}
