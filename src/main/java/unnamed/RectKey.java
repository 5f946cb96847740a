// Map key of a page region: the page index and its bounds.
package unnamed;

import android.graphics.RectF;

public final class RectKey {
    public final int page;
    public final RectF bounds;

    public RectKey(int page, RectF bounds) {
        this.page = page;
        this.bounds = new RectF(bounds);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RectKey && ((RectKey) other).page == page && ((RectKey) other).bounds.equals(bounds);
    }

    @Override
    public int hashCode() {
        return 31 * page + bounds.hashCode();
    }
}
