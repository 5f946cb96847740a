/* Insets of the four sides in pixels (the app's copy of AndroidX's Insets value). */
package unnamed;

import androidx.core.graphics.Insets;

public final class Insets2 {
    /**
     * Shared all-zero value that of() hands out whenever every side is zero.
     */
    public static final Insets2 NONE = new Insets2(0, 0, 0, 0);
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Insets2(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Reuses NONE when all four sides are zero; otherwise copies the four sides into a new value.
     */
    public static Insets2 of(Insets insets) {
        return insets.left == 0 && insets.top == 0 && insets.right == 0 && insets.bottom == 0
                ? NONE : new Insets2(insets.left, insets.top, insets.right, insets.bottom);
    }

    /**
     * android.graphics.Insets exists only from API level 29, so this must not run on older
     * devices.
     */
    public android.graphics.Insets toPlatform() {
        return android.graphics.Insets.of(left, top, right, bottom);
    }

    /**
     * Compares all four sides, so a newly built zero Insets2 equals NONE.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Insets2)) return false;
        Insets2 other = (Insets2) o;
        return left == other.left && top == other.top && right == other.right && bottom == other.bottom;
    }

    @Override
    public int hashCode() {
        // The same 31-based fold as InsetValues, so equal values hash alike and NONE hashes to 0.
        return ((left * 31 + top) * 31 + right) * 31 + bottom;
    }
}
