package unnamed;

/** An immutable rectangle of a text selection outline (left, top, right, bottom). */
public final class Bounds {
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public Bounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float height() {
        return bottom - top;
    }

    /** Finite, with a positive width and height. */
    public boolean isUsable() {
        return Float.isFinite(left) && Float.isFinite(top) && Float.isFinite(right) && Float.isFinite(bottom)
                && right > left && bottom > top;
    }
}
