package unnamed;

import android.view.View;

import net.telrario.officereader.ui.SelectionOverlayLayout;

// The selection overlay is placed when it is attached and stops its pending layout when detached.
public final class OverlayAttachListener implements View.OnAttachStateChangeListener {
    public final SelectionOverlayLayout layout;
    public final View toolbar;
    public final View root;

    public OverlayAttachListener(SelectionOverlayLayout layout, View toolbar, View root) {
        this.layout = layout;
        this.toolbar = toolbar;
        this.root = root;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        layout.scheduleLayout();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        root.removeCallbacks(layout.layoutRunnable);
        layout.layoutPending = false;
    }
}
