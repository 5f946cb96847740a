/*
 * Abstract Drawable base with a zero default padding and a helper for shadow spacing.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public abstract class ShadowedDrawable extends Drawable {

    public static final int DEFAULT_PADDING;

    static {
        DEFAULT_PADDING = 0;
    }

    /**
     * Returns 1.5 times the shape size, plus about 0.29 times the radius when rotated; for
     * example, size 4, radius 10 and rotation give 6 + 2.93 = 8.93.
     */
    public static float computeShadowOffset(float shapeSize, float shadowRadius, boolean hasRotation) {
        float spaceRequired = shapeSize * 1.5f;
        if (hasRotation) {
            // 0.2928932188134524 is 1 - cos(45 degrees)
            spaceRequired =
                    (float) (0.2928932188134524 * shadowRadius + spaceRequired);
        }
        return spaceRequired;
    }

}
