/*
 * Thin static wrappers over Android window-insets APIs that build animation bounds and insets
 * animations, set insets for a type mask on a WindowInsets.Builder, and change system bar
 * appearance through a WindowInsetsController.
 */
package unnamed;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.animation.Interpolator;

public abstract class WindowInsetsHelper2 {
    public static WindowInsetsAnimation.Bounds newBounds(Insets lowerBound, Insets upperBound) {
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }

    /**
     * The mask selects which inset types animate, and the duration is in milliseconds.
     */
    public static WindowInsetsAnimation newAnimation(int typeMask, Interpolator interpolator, long durationMs) {
        return new WindowInsetsAnimation(typeMask, interpolator, durationMs);
    }

    public static void noOp(){}

    public static void setInsetsAt(WindowInsets.Builder builder, int typeMask, Insets insets) {
        builder.setInsets(typeMask, insets);
    }

    public static void clearSystemBarsAppearance(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, 0);
    }

    public static void setSystemBarsAppearance(WindowInsetsController controller, int flag) {
        // With appearance 0 and flag as the mask, the bits in flag are cleared and all other
        // appearance bits are left unchanged.
        controller.setSystemBarsAppearance(0, flag);
    }
}
