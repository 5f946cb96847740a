package unnamed;

import android.view.View;

import net.telrario.officereader.ui.views.OfficeScrollHandle;

// Hides the office scroll handle after a while without scrolling, unless it is being dragged or
// is set to stay shown.
public final class HideTask implements Runnable {
    public final byte kind;
    public final OfficeScrollHandle handle;

    public HideTask(byte kind, OfficeScrollHandle handle) {
        this.kind = kind;
        this.handle = handle;
    }

    @Override
    public void run() {
        if (handle.dragging || handle.alwaysShown) return;
        handle.setVisibility(View.GONE);
    }
}
