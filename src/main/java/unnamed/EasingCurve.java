// An easing curve: maps animation progress t (0..1) to an eased value; kind tells the curve.
package unnamed;

public abstract class EasingCurve {
    public final byte kind;

    public EasingCurve(byte kind) {
        this.kind = kind;
    }

    public abstract float transform(float t);
}
