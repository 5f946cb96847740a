/*
 * Easing curve whose transform delegates to Interpolation.lerp with fixed bounds 0.4 and 1.0 and
 * the input t.
 */
package unnamed;

public final class SoftStartInterpolator extends EasingCurve {
    public SoftStartInterpolator(byte kind) {
        super(kind);
    }

    @Override // unnamed.EasingCurve
    public final float transform(float t) {
        return Interpolation.lerp(0.4f, 1.0f, t);
    }
}
