package unnamed;

import android.view.View;
import android.view.ViewConfiguration;

import net.telrario.officereader.ui.text.LargeTextReader;

/** Pinch-zoom state of the large-text reader (the list previews the scale on its rows; release applies it to the reader). */
public final class PinchZoomHandler implements PinchHandler {
    public final LargeTextReader reader;
    public final int touchSlop;
    public int firstPointerId = -1;
    public int secondPointerId = -1;
    public boolean scaling;
    public float startFocusX;
    public float startFocusY;
    public float focusY;
    public float startSpan;
    public float scale = 1f;
    public long anchorOffset;

    public PinchZoomHandler(LargeTextReader reader) {
        this.reader = reader;
        this.touchSlop = ViewConfiguration.get(reader.recyclerView.getContext()).getScaledTouchSlop();
    }

    /** Ends a pinch: the rows lose their preview scale and offset. */
    @Override
    public void reset() {
        scaling = false;
        for (int i = 0; i < reader.recyclerView.getChildCount(); i++) {
            View child = reader.recyclerView.getChildAt(i);
            child.setScaleX(1f);
            child.setScaleY(1f);
            child.setTranslationX(0f);
            child.setTranslationY(0f);
        }
    }
}
