// Lazily made parameters of a named curve (kind 0: FRP256v1, the one CurveTable names), handed on to Bouncy Castle.
package unnamed;

import org.bouncycastle.asn1.anssi.ANSSINamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ECParametersHolder;

public final class ReselectOpener extends X9ECParametersHolder {
    public final byte kind;

    public ReselectOpener(byte kind) {
        this.kind = kind;
    }

    @Override
    protected X9ECParameters createParameters() {
        return ANSSINamedCurves.getByOID(Frp256v1Curves.CURVE);
    }
}
