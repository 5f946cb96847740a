package unnamed;

import android.view.View;

// The Word view's layout as last reported to the scroll handle, so that an unchanged layout is
// not synced again.
public final class PageRenderState {
    public boolean valid;
    public boolean changed;
    public View view;
    public int width;
    public int height;
    public int pageCount;
    public int rootType;
    public float zoom;
    public int maxScroll;
    public int pageNumber;
    public double offset;
}
