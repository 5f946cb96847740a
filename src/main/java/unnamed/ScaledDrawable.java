/*
 * Drawable base with a helper that computes an inset, plus an extra diagonal term when requested.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public abstract class ScaledDrawable extends Drawable
{
    public static final int DEFAULT_INSET;
    
    public ScaledDrawable() {
        super();
    }
    
    public static float computeInset(final float n, final float n2, final boolean b) {
        // With n 2, n2 10 and b true, the result is 3 + 2.93 ≈ 5.93; with b false it is just 3.
        final float n3 = n * 1.5f;
        // 0.2928932188134524 is 1 - 1/sqrt(2)
        return b ? (float)(0.2928932188134524 * n2 + n3) : n3;
    }
    
    static {
        DEFAULT_INSET = 0;
    }
}
