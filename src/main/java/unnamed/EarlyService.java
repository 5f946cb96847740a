/*
 * Holds a TabletSearchLayout and, once registered with a ViewTreeObserver, calls its updateLayout
 * after each global layout, so the layout is recomputed from the sizes just measured.
 */
package unnamed;

import android.view.ViewTreeObserver;

import net.telrario.officereader.ui.activities.search.TabletSearchLayout;

// Re-fits the tablet search layout on every layout pass.
public final class EarlyService implements ViewTreeObserver.OnGlobalLayoutListener {
    public final byte kind;
    public final TabletSearchLayout layout;

    public EarlyService(byte kind, TabletSearchLayout layout) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public void onGlobalLayout() {
        layout.updateLayout();
    }
}
