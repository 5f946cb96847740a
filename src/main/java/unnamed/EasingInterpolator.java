package unnamed;

import android.view.animation.Interpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

// The standard ease (fast out, slow in) for small state changes.
public final class EasingInterpolator implements Interpolator {
    public final byte kind;
    public final Interpolator curve = new FastOutSlowInInterpolator();

    public EasingInterpolator(byte kind) {
        this.kind = kind;
    }

    @Override
    public float getInterpolation(float input) {
        return curve.getInterpolation(input);
    }
}
